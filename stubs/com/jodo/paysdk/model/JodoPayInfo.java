// Stand-in for the SDK com.jodo.paysdk, which no registry serves: the pay info that Platform fills.
package com.jodo.paysdk.model;

public class JodoPayInfo {
	public String serverid, servername, rolename, ext, cporderid;
	public int rolelevel, price;

	public void setServerid(String serverid) { this.serverid = serverid; }
	public void setServername(String servername) { this.servername = servername; }
	public void setRolename(String rolename) { this.rolename = rolename; }
	public void setRolelevel(int rolelevel) { this.rolelevel = rolelevel; }
	public void setPrice(int price) { this.price = price; }
	public void setExt(String ext) { this.ext = ext; }
	public void setCporderid(String cporderid) { this.cporderid = cporderid; }
}
