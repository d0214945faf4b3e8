package com.lorrelin.jinsha.jinsha;

/**
 * One entry of the news list API: id, title (name), publisher and creation time.
 */
public class News {
    private int id;
    private String name, publisher, date;

    public News(int id, String title, String source, String createdTime) {
        this.id = id;
        this.name = title;
        this.publisher = source;
        this.date = createdTime;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDate() {
        return date;
    }
}
