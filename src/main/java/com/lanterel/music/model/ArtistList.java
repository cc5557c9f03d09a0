/*
 * Serializable holder used two ways. The type, area, sex and image fields describe a category and
 * have setters. Gson fills artistList when getArtistList binds a whole response to this class, and
 * artistList has no setter.
 */
package com.lanterel.music.model;

import java.io.Serializable;
import java.util.List;

/**
 * 歌手分类（名称、地区 area、性别 sex、图片），也是歌手列表应答（artistList）。
 * area：6 华语，3 欧美，7 日韩，5 其他，0 全部；sex：1 男，2 女，3 组合，0 全部。
 */
public class ArtistList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String area;
    private String sex;
    private int image;
    private List<ArtistListInfo> artistList;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public int getImage() { return image; }
    public void setImage(int image) { this.image = image; }
    public List<ArtistListInfo> getArtistList() { return artistList; }
}
