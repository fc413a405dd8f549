class PointIdVerify {
    private int pointCount = 0;

    public PointIdVerify() {
        pointCount = 0;
    }

    void addPointCount() {
        pointCount++;
    }

    void reducePointCount() {
        pointCount--;
    }

    int getPointCount() {
        return pointCount;
    }

    void init() {
        pointCount = 0;
    }
}
