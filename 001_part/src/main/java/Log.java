import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Log {

    private FileOutputStream fileOutputStream;
    private ExecutorService service = Executors.newFixedThreadPool(1);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private File logFile = new File("data/local/tmp/eventlog.log");

    private static Log log;

    public static Log getInstance() {
        if (log == null) {
            log = new Log();
        }
        return log;
    }

    private Log() {
        service.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    logFile.createNewFile();
                    fileOutputStream = new FileOutputStream(logFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    void append(String log) {
    }
}
