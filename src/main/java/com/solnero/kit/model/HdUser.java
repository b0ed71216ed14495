/*
 * Holds the user record delivered to phone-login callbacks, which SolneRoKit types as
 * HdResponse<HdUser>, with no behaviour beyond plain getters, setters and toString. No setter
 * checks its input, so each field keeps whatever was assigned; unassigned numbers stay 0, and
 * strings and the vip list stay null.
 */
package com.solnero.kit.model;

import androidx.annotation.Keep;

import java.util.List;

/***
 * 用户实体
 */
@Keep
public class HdUser {
    /***
     * 用户token
     */
    private String usertoken;
    /**
     * 昵称
     */
    private String nickname;
    /***
     * 头像地址
     */
    private String head_portrait;
    /***
     * 用户名称
     */
    private String username;
    /***
     * 当前时间
     */
    private long nowtime;
    /***
     * 最后登录地址
     */
    private String lastloginip;
    /***
     * 最后登录时间
     */
    private long lastlogintime;
    /***
     * 注册时间
     */
    private long createtime;
    /***
     * 绑定手机号码
     */
    private String bindmobile;
    /***
     * 绑定邮箱
     */
    private String bindemail;
    /***
     * 是否具有密码
     */
    private int ispwd;
    /***
     * id
     */
    private long uid;
    /***
     * 登录方式
     */
    private int accounttype;
    /***
     * vip节点
     */
    private List<HdVip> vip;

    /**
     * Raw login-type number; nothing in this class maps it to a named login method.
     */
    public int getAccounttype() {
        return accounttype;
    }

    public String getBindemail() {
        return bindemail;
    }

    public String getBindmobile() {
        return bindmobile;
    }

    /**
     * Time values such as this one are returned exactly as stored; the class applies no unit or
     * time-zone conversion.
     */
    public long getCreatetime() {
        return createtime;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    /**
     * An int rather than a boolean; this class gives no meaning to particular values, so callers
     * decide how to read it.
     */
    public int getIspwd() {
        return ispwd;
    }

    public String getLastloginip() {
        return lastloginip;
    }

    public long getLastlogintime() {
        return lastlogintime;
    }

    public String getNickname() {
        return nickname;
    }

    public long getNowtime() {
        return nowtime;
    }

    /**
     * A long, so ids beyond the int range are held intact.
     */
    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getUsertoken() {
        return usertoken;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this user;
     * it is null when never set.
     */
    public List<HdVip> getVip() {
        return vip;
    }

    public void setAccounttype(int accounttype) {
        this.accounttype = accounttype;
    }

    public void setBindemail(String bindemail) {
        this.bindemail = bindemail;
    }

    public void setBindmobile(String bindmobile) {
        this.bindmobile = bindmobile;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public void setIspwd(int ispwd) {
        this.ispwd = ispwd;
    }

    public void setLastloginip(String lastloginip) {
        this.lastloginip = lastloginip;
    }

    public void setLastlogintime(long lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNowtime(long nowtime) {
        this.nowtime = nowtime;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    /**
     * Keeps a reference to the given list, so later changes to that list show through getVip.
     */
    public void setVip(List<HdVip> vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Renders every field, the token included, and prints vip through List.toString; since
        // HdVip has no toString, each entry shows in the default class-name-and-hash form.
        return "HdUser{" +
                "usertoken='" + usertoken + '\'' +
                ", nickname='" + nickname + '\'' +
                ", head_portrait='" + head_portrait + '\'' +
                ", username='" + username + '\'' +
                ", nowtime=" + nowtime +
                ", lastloginip='" + lastloginip + '\'' +
                ", lastlogintime=" + lastlogintime +
                ", createtime=" + createtime +
                ", bindmobile='" + bindmobile + '\'' +
                ", bindemail='" + bindemail + '\'' +
                ", ispwd=" + ispwd +
                ", uid=" + uid +
                ", accounttype=" + accounttype +
                ", vip=" + vip +
                '}';
    }
}
