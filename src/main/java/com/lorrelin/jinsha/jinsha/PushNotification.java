/*
 * Holds one message of the notification list as values fixed at construction; only the read flag
 * changes afterwards.
 */
package com.lorrelin.jinsha.jinsha;

/**
 * One instant message of the notification list. news is 1 once read, 0 while unread.
 */
public class PushNotification {
    private int id, news;
    private String title, content, date;

    public PushNotification(int id, String title, String content, String time, int news) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = time;
        this.news = news;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getNews() {
        return news;
    }

    /**
     * Moves the flag one way only: nothing here sets it back to 0, so repeated calls leave it at
     * 1.
     */
    public void setNewsRead() {
        news = 1;
    }
}
