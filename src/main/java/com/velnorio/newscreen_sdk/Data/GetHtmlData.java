/*
 * Holds a fetched page's URL and HTML text, set only in the constructor; the receiver's handler
 * reads both from a completed page-fetch message.
 */
package com.velnorio.newscreen_sdk.Data;

public class GetHtmlData {

    private String html_url;
    private String html_str;

    public GetHtmlData(String html_url, String html_str) {
        this.html_url = html_url;
        this.html_str = html_str;
    }

    public String getHtml_url() {
        return html_url;
    }

    public String getHtml_str() {
        return html_str;
    }

}
