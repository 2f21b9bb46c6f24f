/*
 * Holds the parsed app-info reply that SendAppInfoTask posts to the caller's handler. Fields are
 * set only in the constructor and exposed through getters.
 */
package com.velnorio.newscreen_sdk.API;

public class NewscreenAppInfoData {
    private String msg;        //성공 실패 메세지 (성공 : success)
    private String sc_seq;    //서버에서 받은 키값
    private String start_msg;    //활성여부 안내메세지
    private String end_msg;    //비활성여부 안내메세지
    private String ns_on_url;    //Opt
    private String ns_off_url;    //Opt
    private int ns_display_freq;    //Opt
    /**
     * These three fields get Const defaults, or "N" for media_redirect, when the reply omits them.
     */
    private String ns_onoff_display;
    private String ns_on_pattern;
    private String media_redirect;

    /**
     * NewscreenAPI passes ns_on_pattern before ns_display_freq, matching this parameter order
     * rather than the field order. When parsing fails, sc_seq, start_msg and end_msg arrive as
     * empty strings.
     */
    public NewscreenAppInfoData(String msg, String sc_seq, String start_msg, String end_msg, String ns_on_url, String ns_off_url, String ns_on_pattern, int ns_display_freq, String ns_onoff_display, String media_redirect)
    {
        this.msg = msg;
        this.sc_seq = sc_seq;
        this.start_msg = start_msg;
        this.end_msg = end_msg;
        this.ns_on_url = ns_on_url;
        this.ns_off_url = ns_off_url;
        this.ns_on_pattern = ns_on_pattern;
        this.ns_display_freq = ns_display_freq;
        this.ns_onoff_display = ns_onoff_display;
        this.media_redirect = media_redirect;
    }

    public String getMsg()
    {
        return msg;
    }

    public String getSc_seq()
    {
        return sc_seq;
    }

    public String getStart_msg()
    {
        return start_msg;
    }

    public String getEnd_msg()
    {
        return end_msg;
    }

    public String getNs_on_url()
    {
        return ns_on_url;
    }

    public String getNs_off_url()
    {
        return ns_off_url;
    }

    public String getNs_on_pattern(){return ns_on_pattern;}

    public int getNs_display_freq()
    {
        return ns_display_freq;
    }

    public String getNs_onoff_display()
    {
        return ns_onoff_display;
    }

    public String getMedia_redirect()
    {
        return media_redirect;
    }
}
