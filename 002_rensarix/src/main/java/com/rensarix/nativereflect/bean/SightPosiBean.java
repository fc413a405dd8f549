package com.rensarix.nativereflect.bean;

public class SightPosiBean {
    public int bagSightX;
    public int bagSightY;
    public int bagSecondSightX;
    public int bagSecondSightY;
    public int firstGunSightX;
    public int firstGunSightY;
    public int secondGunSightX;
    public int secondGunSightY;
    public int firstGunDx;
    public int firstGunDy;
    public int secondGunDx;
    public int secondGunDy;
    public int bagHeight;
    public int bagWidth;

    public int getBagHeight() {
        return bagHeight;
    }

    public int getBagSecondSightX() {
        return bagSecondSightX;
    }

    public int getBagSecondSightY() {
        return bagSecondSightY;
    }

    public int getBagSightX() {
        return bagSightX;
    }

    public int getBagSightY() {
        return bagSightY;
    }

    public int getBagWidth() {
        return bagWidth;
    }

    public int getFirstGunDx() {
        return firstGunDx;
    }

    public int getFirstGunDy() {
        return firstGunDy;
    }

    public int getFirstGunSightX() {
        return firstGunSightX;
    }

    public int getFirstGunSightY() {
        return firstGunSightY;
    }

    public int getSecondGunDx() {
        return secondGunDx;
    }

    public int getSecondGunDy() {
        return secondGunDy;
    }

    public int getSecondGunSightX() {
        return secondGunSightX;
    }

    public int getSecondGunSightY() {
        return secondGunSightY;
    }

    public void setBagHeight(int bagHeight) {
        this.bagHeight = bagHeight;
    }

    public void setBagSecondSightX(int bagSecondSightX) {
        this.bagSecondSightX = bagSecondSightX;
    }

    public void setBagSecondSightY(int bagSecondSightY) {
        this.bagSecondSightY = bagSecondSightY;
    }

    public void setBagSightX(int bagSightX) {
        this.bagSightX = bagSightX;
    }

    public void setBagSightY(int bagSightY) {
        this.bagSightY = bagSightY;
    }

    public void setBagWidth(int bagWidth) {
        this.bagWidth = bagWidth;
    }

    public void setFirstGunDx(int firstGunDx) {
        this.firstGunDx = firstGunDx;
    }

    public void setFirstGunDy(int firstGunDy) {
        this.firstGunDy = firstGunDy;
    }

    public void setFirstGunSightX(int firstGunSightX) {
        this.firstGunSightX = firstGunSightX;
    }

    public void setFirstGunSightY(int firstGunSightY) {
        this.firstGunSightY = firstGunSightY;
    }

    public void setSecondGunDx(int secondGunDx) {
        this.secondGunDx = secondGunDx;
    }

    public void setSecondGunDy(int secondGunDy) {
        this.secondGunDy = secondGunDy;
    }

    public void setSecondGunSightX(int secondGunSightX) {
        this.secondGunSightX = secondGunSightX;
    }

    public void setSecondGunSightY(int secondGunSightY) {
        this.secondGunSightY = secondGunSightY;
    }
}
