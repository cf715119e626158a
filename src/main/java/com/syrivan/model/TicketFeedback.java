package com.syrivan.model;

/**
 * One reply in a support ticket thread: who wrote it, its text, when (Unix seconds) and the URL
 * of its first attached image, "" when it has none. An empty avatarUrl shows the default avatar.
 */
public class TicketFeedback {

    public int id = 0;
    public int ticketId = 0;
    public int userId = 0;
    public String source = "";
    public String contact = "";
    public String content = "";
    public long timeCreate = 0;
    public int notification = 0;
    public String fullName = "";
    public String avatarUrl = "";
    public String attachmentUrl = "";
}
