package com.velnorio.newscreen_sdk.API;

/**
 * One news item of the notification list, as GetNotiData parses it from the "body" array.
 */
public class NotiscreenNewsData {
    private String title;       //뉴스 제목
    private String news_url;    //기사 URL
    private String img_url;     //이미지 URL
    private String news_id;     //뉴스 고유값 (이미지 캐시 key)

    public NotiscreenNewsData(String title, String news_url, String img_url, String news_id)
    {
        this.title = title;
        this.news_url = news_url;
        this.img_url = img_url;
        this.news_id = news_id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getNews_url()
    {
        return news_url;
    }

    public String getImg_url()
    {
        return img_url;
    }

    public String getNews_id()
    {
        return news_id;
    }
}
