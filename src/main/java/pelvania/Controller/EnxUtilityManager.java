/*
 * Writes log lines to logcat and to an append-only session file, queues or posts event logs, and
 * steers one room's audio route, audio focus, network type and proximity sensor. The file writer
 * opens lazily on the first write after both a context and the storage flag are set; create closes
 * it and deletes the file, and readLogsFromFile flushes before reading. Event logs wait in
 * bufferStore until both initLogger's url and setEventLoggerToken's token are present, and
 * sendAllBufferLogs then drains them as one batch. The audio, network and sensor parts need create
 * first for the system managers and the room, then start to register listeners and save the prior
 * audio state, and stop to undo them.
 */
package pelvania.Controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * One instance per process, shared by the room, its signaling and its streams. It writes the SDK's
 * log lines to logcat and, once storage permission is known, to a log file that postClientLogs
 * reads back; it posts event logs to the event server named in the token through EnxEventHandler,
 * buffering them until the server's token arrives; and, between start and stop, it manages the
 * audio route over AudioManager, audio focus, the network type and the proximity sensor for the
 * room handed to create.
 */
public class EnxUtilityManager {

    /**
     * Used for this class's own messages and whenever a caller passes a null or empty tag.
     */
    private static final String TAG = "EnxUtilityManager";
    /**
     * Kept in the app's external files directory, or in its internal files directory when external
     * storage is unavailable.
     */
    private static final String LOG_FILE = "enx_client_logs.txt";
    /**
     * Created on first use by the synchronized getInstance.
     */
    private static EnxUtilityManager instance;

    /** Audio routes a call can use; names are what getDevices returns and switchMediaDevice takes. */
    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH
    }

    /** Levels of the event logs sent to the event server. */
    public enum LogsLavel {
        DEBUG, ERROR, INFO, TRACE, WARNING
    }

    /**
     * onAddOrRemoveDevice gets 0 / 1 when a Bluetooth headset connects / disconnects and 2 / 3 when
     * a wired headset is attached / removed.
     */
    public interface AudioManagerEvents {
        /**
         * Called from updateAudioDeviceState only when the chosen route or the set of available
         * routes differs from the last call; the set passed is a copy.
         */
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);

        /**
         * Called once for each headset kind whose presence flipped since the last check, Bluetooth
         * before wired.
         */
        void onAddOrRemoveDevice(int count);

        /**
         * Called only when the new type differs from currentNetwork.
         */
        void onNetworkConnectionChanged(String networkType);
    }

    /** Event logs waiting for the event server's token: {category, level, type, meta}. */
    public List<Object[]> bufferStore = new CopyOnWriteArrayList<>();
    /** "wifi", "cellular", "ethernet", "other", or "unknown" without a network. */
    public String currentNetwork = "unknown";

    /**
     * Application context set by create or by the first initLogger; file logging stays off while
     * it is null.
     */
    private Context context;
    /**
     * Receives audio focus and proximity changes; set by create.
     */
    private EnxRoom room;
    private String clientId;
    private boolean externalPermission;
    /**
     * Opened in append mode on the first write and reused until closeFile.
     */
    private Writer logWriter;
    private String eventLoggerUrl;
    /**
     * While this or the url is null, eventLogging buffers instead of posting.
     */
    private String eventLoggerToken;
    /**
     * Incremented before each post, so the first post carries 1; single events and batches share
     * one count.
     */
    private int eventSequence;

    private AudioManager audioManager;
    private AudioManagerEvents audioManagerEvents;
    /**
     * Routes last reported to the listener; replaced as a whole by updateAudioDeviceState and
     * emptied by stop.
     */
    private final Set<AudioDevice> audioDevices = new LinkedHashSet<>();
    private AudioDevice selectedAudioDevice;
    /**
     * The route chosen through selectAudioDevice; kept across device changes until stop.
     */
    private AudioDevice userSelectedAudioDevice;
    /**
     * Headset presence at the last check, compared with the next check to detect attach and
     * detach.
     */
    private boolean hasWiredHeadset;
    private boolean hasBluetoothHeadset;
    /**
     * Mode and speakerphone state before start, restored by stop.
     */
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioDeviceCallback audioDeviceCallback;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private SensorManager sensorManager;
    private SensorEventListener proximityListener;

    public static synchronized EnxUtilityManager getInstance() {
        if (instance == null) {
            instance = new EnxUtilityManager();
        }
        return instance;
    }

    // Logging

    public void d(String tag, String message) {
        log(Log.DEBUG, "D", tag, message);
    }

    public void e(String tag, String message) {
        log(Log.ERROR, "E", tag, message);
    }

    public void v(String tag, String message) {
        log(Log.VERBOSE, "V", tag, message);
    }

    private void log(int priority, String level, String tag, String message) {
        // String.valueOf turns a null message into "null" rather than failing in logcat.
        String logTag = tag == null || tag.isEmpty() ? TAG : tag;
        Log.println(priority, logTag, String.valueOf(message));
        // The file line is the level letter, the tag and the message; writeToFile prefixes the
        // time and client id.
        writeToFile(level + " " + logTag + ": " + message);
    }

    /** File logging needs the storage permission the room checks in init. */
    public void setExternalPermission(boolean permission) {
        externalPermission = permission;
    }

    public boolean getLogsEnable() {
        // Both are needed: the permission flag, and a context to locate the file.
        return externalPermission && context != null;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    private synchronized void writeToFile(String line) {
        // Lines logged before permission and context are both known go only to logcat.
        if (!getLogsEnable()) {
            return;
        }
        try {
            if (logWriter == null) {
                // Append mode keeps earlier lines if the writer is closed and reopened; only
                // create empties the file.
                logWriter = new FileWriter(logFile(), true);
            }
            // Locale.US keeps the digits ASCII whatever the device language; the format has
            // millisecond precision.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // With no client id a line reads like "<time> [] D MyTag: hello".
            logWriter.write(time + " [" + (clientId == null ? "" : clientId) + "] " + line + "\n");
        } catch (IOException e) {
            // Logged straight to logcat, since going through e would call writeToFile again.
            Log.e(TAG, "log file: " + e.getMessage());
        }
    }

    private File logFile() {
        // getExternalFilesDir can return null when shared storage is unavailable, hence the
        // fallback.
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), LOG_FILE);
    }

    /** Returns everything logged to the file in this session, or "" when there is none. */
    public synchronized String readLogsFromFile() {
        try {
            if (logWriter != null) {
                // Flushed so buffered lines are on disk before the file is read back.
                logWriter.flush();
            }
            // Without a context there is no file path.
            if (context == null || !logFile().exists()) {
                return "";
            }
            // Reads the whole file into memory as UTF-8.
            return new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "read log file: " + e.getMessage());
            return "";
        }
    }

    public synchronized void closeFile() {
        try {
            if (logWriter != null) {
                logWriter.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close log file: " + e.getMessage());
        }
        // Cleared even after a failed close, so the next write opens a fresh writer.
        logWriter = null;
    }

    // Event logger

    public void initLogger(String url, Context context) {
        // Each call replaces the url.
        eventLoggerUrl = url;
        // Sets the context only if none is held yet; create always replaces it.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public void setEventLoggerToken(String token) {
        eventLoggerToken = token;
    }

    public void eventLogging(String category, LogsLavel level, String type, JSONObject meta) {
        // The level is sent as its enum name, for example "ERROR", and a null meta becomes an
        // empty object so each entry carries one.
        Object[] params = new Object[]{category, level.name(), type, meta == null ? new JSONObject() : meta};
        // Until both are known the event waits in bufferStore for sendAllBufferLogs.
        if (eventLoggerUrl == null || eventLoggerToken == null) {
            bufferStore.add(params);
            return;
        }
        // A single event is posted as one array with a last argument of 0; sendAllBufferLogs posts
        // a list with 1.
        new EnxEventHandler(null, eventLoggerUrl, "POST", eventLoggerToken, params, ++eventSequence, 0).execute();
    }

    /**
     * Same as the other overload with the level last.
     */
    public void eventLogging(String category, String type, JSONObject meta, LogsLavel level) {
        eventLogging(category, level, type, meta);
    }

    /** Posts the events buffered before the token arrived as one batch. */
    public void sendAllBufferLogs() {
        // Nothing is sent and the buffer is kept while the url or token is missing.
        if (eventLoggerUrl == null || eventLoggerToken == null || bufferStore.isEmpty()) {
            return;
        }
        // A snapshot: events added while this runs stay in bufferStore for a later call.
        List<Object[]> batch = new CopyOnWriteArrayList<>(bufferStore);
        // Arrays compare by identity, so only the entries in the snapshot are removed.
        bufferStore.removeAll(batch);
        new EnxEventHandler(null, eventLoggerUrl, "POST", eventLoggerToken, batch, ++eventSequence, 1).execute();
    }

    // Audio devices, network and proximity

    /** A new room session: a fresh log file, and the room that audio focus and the sensor act on. */
    public synchronized void create(Context context, EnxRoom room) {
        // The process-wide instance keeps the application context rather than the caller's.
        this.context = context.getApplicationContext();
        this.room = room;
        // Closing first stops the writer appending to the deleted file; the next write creates a
        // new one.
        closeFile();
        logFile().delete();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void start(AudioManagerEvents events) {
        // start before create does nothing, and stop then also skips the audio restore.
        if (audioManager == null) {
            return;
        }
        audioManagerEvents = events;
        // Saved so stop can put the device back as it was.
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (room == null) {
                    return;
                }
                // AUDIOFOCUS_GAIN re-enables the room's audio; every loss value is negative and
                // disables it; other positive values are ignored.
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    room.enableAudio();
                } else if (focusChange < 0) {
                    room.disableAudio();
                }
            }
        };
        // Transient focus on the voice call stream.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Communication mode is what lets the speakerphone and SCO switches below take effect for
        // a call.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // Seeded before the first update, so headsets already present are not reported through
        // onAddOrRemoveDevice as new.
        hasWiredHeadset = hasDevice(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_USB_HEADSET);
        hasBluetoothHeadset = hasDevice(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
        // The first update always reports a route, since selectedAudioDevice is null until then.
        updateAudioDeviceState();
        audioDeviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                updateAudioDeviceState();
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                updateAudioDeviceState();
            }
        };
        // Device changes are delivered on the main thread.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, new Handler(Looper.getMainLooper()));

        if (connectivityManager != null) {
            // Seeded so a first onAvailable for the same network does not report a change.
            currentNetwork = networkType(connectivityManager.getActiveNetwork());
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    networkChanged(networkType(network));
                }

                @Override
                public void onLost(Network network) {
                    // If the lost network was the active one, or none is left, the type is
                    // "unknown"; otherwise it is the remaining active network's type.
                    Network active = connectivityManager.getActiveNetwork();
                    networkChanged(active == null || active.equals(network) ? "unknown" : networkType(active));
                }
            };
            // registration can throw; the callback is then cleared so stop does not try to
            // unregister it.
            try {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } catch (RuntimeException e) {
                networkCallback = null;
                e(TAG, "network callback: " + e.getMessage());
            }
        }
    }

    public void stop() {
        stopProximitySensors();
        // audioManagerEvents is set only once start has passed its check, so this undoes only a
        // start that ran.
        if (audioManager != null && audioManagerEvents != null) {
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            audioManager.abandonAudioFocus(audioFocusListener);
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
            audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
            audioManager.setMode(savedAudioMode);
        }
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        // Reset so updateAudioDeviceState is a no-op until the next start and the next start
        // begins with no route.
        networkCallback = null;
        audioManagerEvents = null;
        audioDevices.clear();
        selectedAudioDevice = null;
        userSelectedAudioDevice = null;
    }

    public Set<AudioDevice> getAudioDevices() {
        // A copy, so callers cannot change the internal set.
        return new LinkedHashSet<>(audioDevices);
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    /** The choice is kept while that device is present; otherwise the default route is used. */
    public void selectAudioDevice(AudioDevice device) {
        // The choice is checked against the present devices in updateAudioDeviceState.
        userSelectedAudioDevice = device;
        updateAudioDeviceState();
    }

    private boolean hasDevice(int... types) {
        // Looks at inputs and outputs and returns on the first device of any listed type.
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            for (int type : types) {
                if (info.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void updateAudioDeviceState() {
        // Does nothing before start or after stop.
        if (audioManager == null || audioManagerEvents == null) {
            return;
        }
        boolean wired = hasDevice(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_USB_HEADSET);
        boolean bluetooth = hasDevice(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
        // For example Bluetooth absent before and present now gives 0; present before and absent
        // now gives 1.
        if (bluetooth != hasBluetoothHeadset) {
            audioManagerEvents.onAddOrRemoveDevice(bluetooth ? 0 : 1);
        }
        if (wired != hasWiredHeadset) {
            audioManagerEvents.onAddOrRemoveDevice(wired ? 2 : 3);
        }
        hasBluetoothHeadset = bluetooth;
        hasWiredHeadset = wired;

        // A HashSet, since it is compared with equals and order does not matter.
        Set<AudioDevice> devices = new HashSet<>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        // The earpiece is offered only with no wired headset and on a device with telephony.
        if (wired) {
            devices.add(AudioDevice.WIRED_HEADSET);
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            devices.add(AudioDevice.EARPIECE);
        }
        if (bluetooth) {
            devices.add(AudioDevice.BLUETOOTH);
        }
        // A video call defaults to the loudspeaker unless a headset is present.
        AudioDevice selected = AudioDevice.SPEAKER_PHONE;
        // Order: the user's choice if present, then Bluetooth, then wired, then speaker. If
        // EARPIECE was chosen and a wired headset is plugged in, EARPIECE drops out and
        // WIRED_HEADSET is used; the choice is kept, so unplugging returns to EARPIECE.
        if (userSelectedAudioDevice != null && devices.contains(userSelectedAudioDevice)) {
            selected = userSelectedAudioDevice;
        } else if (bluetooth) {
            selected = AudioDevice.BLUETOOTH;
        } else if (wired) {
            selected = AudioDevice.WIRED_HEADSET;
        }
        // Nothing changed: no callback and no audio reconfiguration.
        if (selected == selectedAudioDevice && devices.equals(audioDevices)) {
            return;
        }
        audioDevices.clear();
        audioDevices.addAll(devices);
        selectedAudioDevice = selected;
        // The speakerphone is on only for SPEAKER_PHONE.
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        if (selected == AudioDevice.BLUETOOTH) {
            // SCO is started for Bluetooth and stopped when leaving it.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        // Sends a copy of the new set.
        audioManagerEvents.onAudioDeviceChanged(selected, getAudioDevices());
    }

    private String networkType(Network network) {
        // A null network or one without capabilities gives "unknown".
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return "unknown";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }

    private void networkChanged(String type) {
        // Repeated reports of the same type are dropped.
        if (type.equals(currentNetwork)) {
            return;
        }
        currentNetwork = type;
        // Read into a local, so a stop clearing the field between the check and the call cannot
        // cause a null call.
        AudioManagerEvents events = audioManagerEvents;
        if (events != null) {
            events.onNetworkConnectionChanged(type);
        }
    }

    /** Near or far readings are handed to the room, which holds the wake lock and mutes video. */
    public void startProximitySensors(Context context) {
        // Already listening: a second listener is not registered.
        if (proximityListener != null) {
            return;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // No sensor service or no proximity sensor leaves the feature off.
        final Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null) {
            d(TAG, "no proximity sensor");
            return;
        }
        proximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (room == null) {
                    return;
                }
                // Near means a reading below the sensor's maximum range; with a maximum of 5.0, 0
                // is near and 5.0 is far.
                if (event.values[0] < sensor.getMaximumRange()) {
                    room.onSensorNearState();
                } else {
                    room.onSensorFarState();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopProximitySensors() {
        // Safe to call when start was never reached.
        if (sensorManager != null && proximityListener != null) {
            sensorManager.unregisterListener(proximityListener);
        }
        proximityListener = null;
    }
}
