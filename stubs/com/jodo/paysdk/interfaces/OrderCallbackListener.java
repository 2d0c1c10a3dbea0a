// Stand-in for the SDK com.jodo.paysdk, which no registry serves: only what the game calls.
package com.jodo.paysdk.interfaces;

public interface OrderCallbackListener {
	void onOrderCallback(String orderId, int code, String msg);
}
