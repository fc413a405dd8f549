public interface MemReadCallback {


    MotionPoint getLastEvent(int id);

    boolean receivePoint(MotionPoint point, boolean isend);

    void onAllup();
}
