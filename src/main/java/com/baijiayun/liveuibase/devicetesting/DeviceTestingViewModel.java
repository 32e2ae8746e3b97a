package com.baijiayun.liveuibase.devicetesting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.baijiayun.liveuibase.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The state the device-check fragments share at activity scope: the step the flow is at
 * (setTestStep, announced on testStepChange), each step's result, and the network test. The host
 * names the test server with setNetTestUrl: an HTTP URL that takes the upload as a POST and answers
 * a GET with the download. Speeds are in Mbps, 0 when a transfer fails; netIp is the address this
 * device reaches the server from, or the unknown-IP text. The host feeds netState and earphoneState.
 */
public class DeviceTestingViewModel extends AndroidViewModel {

    public enum NetState { None, Wifi, Mobile }

    public enum TestStep { Start, TestNet, TestCamera, TestSpeaker, TestMic, TestEnd, TestHelp, TestAudioDevice }

    private static final int UPLOAD_BYTES = 512 * 1024;

    /** One thread, so the upload and the download never share the line while they are timed. */
    private final ExecutorService netExecutor = Executors.newSingleThreadExecutor();
    private final MutableLiveData<NetState> netState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> earphoneState = new MutableLiveData<>(false);
    private final MutableLiveData<Float> uploadSpeed = new MutableLiveData<>();
    private final MutableLiveData<Float> downloadSpeed = new MutableLiveData<>();
    private final MutableLiveData<String> netIp = new MutableLiveData<>();
    private final MutableLiveData<TestStep> testStepChange = new MutableLiveData<>();
    private TestStep testStep = TestStep.Start;
    private boolean repeatCheck, netResult, cameraResult, speakerResult, micResult;
    private String netType, netTestUrl;

    public DeviceTestingViewModel(@NonNull Application application) {
        super(application);
    }

    public void setNetTestUrl(String url) {
        netTestUrl = url;
    }

    /** Writes a file of random bytes at filePath (once) and times its POST to the test server. */
    public void uploadNetTest(String filePath) {
        netExecutor.execute(() -> {
            netIp.postValue(localAddress());
            float speed = 0f;
            try {
                File file = new File(filePath);
                if (file.length() != UPLOAD_BYTES) {
                    byte[] bytes = new byte[UPLOAD_BYTES];
                    new Random().nextBytes(bytes);
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(netTestUrl).openConnection();
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(file.length());
                long start = System.nanoTime();
                try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                    copy(in, out);
                }
                if (connection.getResponseCode() / 100 == 2) {
                    speed = mbps(file.length(), System.nanoTime() - start);
                }
                connection.disconnect();
            } catch (IOException | RuntimeException ignored) {
            }
            uploadSpeed.postValue(speed);
        });
    }

    /** Times a GET from the test server, saving the answer at filePath. */
    public void downloadTest(String filePath) {
        netExecutor.execute(() -> {
            float speed = 0f;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(netTestUrl).openConnection();
                long start = System.nanoTime();
                long bytes;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                    bytes = copy(in, out);
                }
                speed = bytes > 0 ? mbps(bytes, System.nanoTime() - start) : 0f;
                connection.disconnect();
            } catch (IOException | RuntimeException ignored) {
            }
            downloadSpeed.postValue(speed);
        });
    }

    /** Connecting a UDP socket picks the local address of the route to the server; nothing is sent. */
    private String localAddress() {
        try (DatagramSocket socket = new DatagramSocket()) {
            URL url = new URL(netTestUrl);
            socket.connect(InetAddress.getByName(url.getHost()), url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
            InetAddress local = socket.getLocalAddress();
            if (local != null && !local.isAnyLocalAddress()) {
                return local.getHostAddress();
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return getApplication().getString(R.string.bjy_base_device_testing_ip_unknown);
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        long total = 0;
        for (int n; (n = in.read(buffer)) > 0; total += n) {
            out.write(buffer, 0, n);
        }
        return total;
    }

    /** Rounded to 0.1 Mbps; a finished transfer shows at least 0.1, since 0 means failed. */
    private static float mbps(long bytes, long nanos) {
        return Math.max(0.1f, Math.round(bytes * 8e4 / Math.max(nanos, 1)) / 10f);
    }

    @Override
    protected void onCleared() {
        netExecutor.shutdownNow();
    }

    public MutableLiveData<NetState> getNetState() {
        return netState;
    }

    public MutableLiveData<Boolean> getEarphoneState() {
        return earphoneState;
    }

    public LiveData<Float> getUploadSpeed() {
        return uploadSpeed;
    }

    public LiveData<Float> getDownloadSpeed() {
        return downloadSpeed;
    }

    public LiveData<String> getNetIp() {
        return netIp;
    }

    public LiveData<TestStep> getTestStepChange() {
        return testStepChange;
    }

    public TestStep getTestStep() {
        return testStep;
    }

    public void setTestStep(TestStep testStep) {
        this.testStep = testStep;
        testStepChange.setValue(testStep);
    }

    public boolean isRepeatCheck() {
        return repeatCheck;
    }

    public void setRepeatCheck(boolean repeatCheck) {
        this.repeatCheck = repeatCheck;
    }

    public boolean getNetResult() {
        return netResult;
    }

    public void setNetResult(boolean netResult) {
        this.netResult = netResult;
    }

    public boolean getCameraResult() {
        return cameraResult;
    }

    public void setCameraResult(boolean cameraResult) {
        this.cameraResult = cameraResult;
    }

    public boolean getSpeakerResult() {
        return speakerResult;
    }

    public void setSpeakerResult(boolean speakerResult) {
        this.speakerResult = speakerResult;
    }

    public boolean getMicResult() {
        return micResult;
    }

    public void setMicResult(boolean micResult) {
        this.micResult = micResult;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }
}
