package com.rensarix.nativereflect.bean;

public class DistinguishPositionBean {
    public String distinguishOnePosi;
    public String distinguishTwoPosi;
    public String leftProbePosi;
    public String liePosi;
    public String rightProbePosi;
    public int rotation;
    public String shotPosi;
    public String squatPosi;

    public String getDistinguishOnePosi() {
        return distinguishOnePosi;
    }

    public String getDistinguishTwoPosi() {
        return distinguishTwoPosi;
    }

    public String getLeftProbePosi() {
        return leftProbePosi;
    }

    public String getLiePosi() {
        return liePosi;
    }

    public String getRightProbePosi() {
        return rightProbePosi;
    }

    public int getRotation() {
        return rotation;
    }

    public String getShotPosi() {
        return shotPosi;
    }

    public String getSquatPosi() {
        return squatPosi;
    }

    public void setDistinguishOnePosi(String distinguishOnePosi) {
        this.distinguishOnePosi = distinguishOnePosi;
    }

    public void setDistinguishTwoPosi(String distinguishTwoPosi) {
        this.distinguishTwoPosi = distinguishTwoPosi;
    }

    public void setLeftProbePosi(String leftProbePosi) {
        this.leftProbePosi = leftProbePosi;
    }

    public void setLiePosi(String liePosi) {
        this.liePosi = liePosi;
    }

    public void setRightProbePosi(String rightProbePosi) {
        this.rightProbePosi = rightProbePosi;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setShotPosi(String shotPosi) {
        this.shotPosi = shotPosi;
    }

    public void setSquatPosi(String squatPosi) {
        this.squatPosi = squatPosi;
    }
}
