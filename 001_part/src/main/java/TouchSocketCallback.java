public interface TouchSocketCallback {
    public void receivedata(String receiveStr);
}
