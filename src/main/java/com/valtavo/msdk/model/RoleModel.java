/*
 * Carries a game role's server, identity, level, VIP level and balance, all as strings the game
 * sets before a role or pay call. Each getter returns retString of its field.
 * RoleAuthUtils.verifyRole checks emptiness on those getter results, not on the raw fields.
 * toString prints the raw fields for logging.
 */
package com.valtavo.msdk.model;

/**
 * 角色实体: the game fills it with the setters before createRole / loginRole / upgradeRole / pay.
 **/
public class RoleModel extends BaseModel {

    private String serverid;
    private String servername;
    private String roleid;
    private String rolename;
    /**
     * Kept as a string. RoleAuthUtils.verificationOrSet appends it as given to the upgrade key, so
     * "2" and "02" count as different levels.
     */
    private String rolelevel;
    private String viplevel;
    /**
     * verifyRole does not require this field or viplevel, so a role with both unset still passes.
     */
    private String remainder;

    public RoleModel() {
    }

    public String getServerid() {
        return retString(serverid);
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return retString(servername);
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRoleid() {
        return retString(roleid);
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return retString(rolename);
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return retString(rolelevel);
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getViplevel() {
        return retString(viplevel);
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }

    public String getRemainder() {
        return retString(remainder);
    }

    public void setRemainder(String remainder) {
        this.remainder = remainder;
    }

    @Override
    public String toString() {
        return "RoleModel{" +
                "serverid='" + serverid + '\'' +
                ", servername='" + servername + '\'' +
                ", roleid='" + roleid + '\'' +
                ", rolename='" + rolename + '\'' +
                ", rolelevel='" + rolelevel + '\'' +
                ", viplevel='" + viplevel + '\'' +
                ", remainder='" + remainder + '\'' +
                '}';
    }
}
