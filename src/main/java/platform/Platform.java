/*
 * Connects the game's message channel to a login and payment SDK. decode reads incoming messages
 * by command id. Command -8 stores the server fields. Command -12 stores the role and reports it
 * to the SDK, and -13 updates only the level and reports again. Command -2 reads an order and
 * posts pay onto the main handler. init must run first, since every SDK call casts the stored
 * context to Activity. A successful login sends the user id and token back as command 7.
 */
package platform;

import android.app.Activity;
import android.content.Context;

import com.jodo.paysdk.JodoPlaySDKManager;
import com.jodo.paysdk.interfaces.InitCallbackListener;
import com.jodo.paysdk.interfaces.LoginCallbackListener;
import com.jodo.paysdk.interfaces.OrderCallbackListener;
import com.jodo.paysdk.interfaces.RoleLoadedCallbackListener;
import com.jodo.paysdk.model.JodoPayInfo;

import common.MainView;
import common.PlatformMessage;

public class Platform {
	/**
	 * Set by init and cast to Activity by each SDK call, so it must hold an Activity.
	 */
	private Context m_context;
	
	
	/**
	 * Filled by decode and read by pay and the role reports; they stay empty, with level 0, until
	 * those messages arrive.
	 */
	private String serverId = "";
	private String serverName = "";
	private String roleName = "";
	private int roleLevel;
	
	public void init(Context con) {
		m_context = con;
		// init sdk 
		JodoPlaySDKManager.initSDK((Activity)m_context, new InitCallbackListener(){
			@Override
			public void onSdkInitFinished(int code, String msg) {
				
			}
		});
	}
	
	public void update() {
		
	} 
	
	public void login() {
		JodoPlaySDKManager.showLoginView((Activity)m_context, new LoginCallbackListener(){
			@Override
			public void onLoginCallback(int code, String userId, String token) {
				switch (code) {
				// Only code 0 is handled; any other code sends nothing back.
				case 0:
					//成功
					PlatformMessage msg=new PlatformMessage();
					// The user id goes before the token, so the receiver must read them in that
					// order.
					msg.setCmdId(7);
					msg.setString(userId);
					msg.setString(token);
					msg.send();
					break;
				}
			}
		});
	}
	
	public void logout() {
		
	} 
	

	/**
	 * The order uses the given price, ext and order id plus the server and role fields last set
	 * through decode.
	 */
	public void pay(final String orderId, final String product, final int price, final int quality,final String ext){
		JodoPayInfo payinfo = new JodoPayInfo();
		payinfo.setServerid(serverId);
		payinfo.setServername(serverName);
		payinfo.setRolename(roleName);
		payinfo.setRolelevel(roleLevel);
		payinfo.setPrice(price);
		payinfo.setExt(ext);//透传参数
		payinfo.setCporderid(orderId);
		JodoPlaySDKManager.showPayView((Activity)m_context, payinfo, new OrderCallbackListener(){
			@Override
			public void onOrderCallback(String orderId, int code, String msg) {
				
			}
		});
	} 
	
	public void center(Context context){

	} 
	
	public void decode(PlatformMessage msg, short cmdId) {
		switch(cmdId) {
		case -8:
			//设置服务器ID Name
			serverId = msg.getString();
			serverName = msg.getString();
			break;

		case -12:
			roleName = msg.getString();
			// The level arrives as text, so "12" becomes 12; text that is not a whole number makes
			// Integer.valueOf throw.
			roleLevel = Integer.valueOf(msg.getString());
			JodoPlaySDKManager.onRoleLoaded((Activity)m_context, serverId, serverName, roleName, roleLevel, new RoleLoadedCallbackListener(){
				@Override
				public void onRoleLoadedFinished(int code, String msg) {
					
				}
			});
			break;
		case -13:
			// Only the level changes here. The role name and the server fields keep whatever the
			// last -12 and -8 messages set.
			roleLevel = Integer.valueOf(msg.getString());
			JodoPlaySDKManager.onRoleLoaded((Activity)m_context, serverId, serverName, roleName, roleLevel, new RoleLoadedCallbackListener(){
				@Override
				public void onRoleLoadedFinished(int code, String msg) {
					
				}
			});
			break;
		case -2:
			// The values are read in the order the sender wrote them: order id, product, price,
			// quantity, ext.
			final String orderId =msg.getString();
			final String product = msg.getString();
			final int price = msg.getInt();
			final int quality = msg.getInt();
			final String ext = msg.getString();
			
			// pay runs on the thread of the main view's handler, not on the thread that decoded
			// the message.
			MainView.s_handler.post(new Runnable() {      
				public void run() {       
					Platform.this.pay(orderId, product, price, quality, ext);
				}     
			});
			

			break;
		}
	}
}
