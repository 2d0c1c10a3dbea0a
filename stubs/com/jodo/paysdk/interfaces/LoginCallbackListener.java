// Stand-in for the SDK com.jodo.paysdk, which no registry serves: only what the game calls.
package com.jodo.paysdk.interfaces;

public interface LoginCallbackListener {
	void onLoginCallback(int code, String userId, String token);
}
