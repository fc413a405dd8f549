public interface Consts {

    String controlServiceName = "rensarix_control";
    String touchServiceName = "rensarix_touch";
    String Driver_mem_path="/data/local/tmp/hsdrivermem";

    int PressDegree = 6;

    String Cmd_exit = "exit";
    String Cmd_Ble_Connect = "1";
    String Cmd_Ble_DisConnect = "0";
    String Cmd_Home_Down = "2";
    String Cmd_Home_Up = "3";
    String Cmd_Back_Down = "4";
    String Cmd_Back_Up = "5";
}
