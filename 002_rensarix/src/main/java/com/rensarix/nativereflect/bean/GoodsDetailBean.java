package com.rensarix.nativereflect.bean;

import java.util.List;

public class GoodsDetailBean {

    public List<SectionDataBean> sectionData;

    public List<SectionDataBean> getSectionData() {
        return sectionData;
    }

    public void setSectionData(List<SectionDataBean> sectionData) {
        this.sectionData = sectionData;
    }

    public static class SectionDataBean {

        public String cell;
        public String price;
        public int size;
        public String title;
        public String img;
        public String zh_url;

        public String getCell() {
            return cell;
        }

        public String getImg() {
            return img;
        }

        public String getPrice() {
            return price;
        }

        public int getSize() {
            return size;
        }

        public String getTitle() {
            return title;
        }

        public String getZh_url() {
            return zh_url;
        }

        public void setCell(String cell) {
            this.cell = cell;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setZh_url(String zh_url) {
            this.zh_url = zh_url;
        }
    }
}
