// Stand-in for the SDK com.jodo.paysdk, which no registry serves: only what the game calls.
package com.jodo.paysdk.interfaces;

public interface InitCallbackListener {
	void onSdkInitFinished(int code, String msg);
}
