package com.fenvitix.api.friend;

/** What the game shares or sends: the kind (type_), recipient, title, text, link, image and extra JSON ("subChannel"...). */
public class INTLFriendReqInfo {
    public int type_;
    public String user_ = "";
    public String title_ = "";
    public String description_ = "";
    public String link_ = "";
    public String image_path_ = "";
    public String extra_json_ = "";

    @Override
    public String toString() {
        return "type_=" + type_ + ", user_=" + user_ + ", title_=" + title_ + ", description_=" + description_ + ", link_=" + link_
                + ", image_path_=" + image_path_ + ", extra_json_=" + extra_json_;
    }
}
