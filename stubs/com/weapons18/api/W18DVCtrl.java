// Stand-in for the camera SDK's control object (W18DVToolApi.getDVCtrl()), that is the camera itself:
// modes, settings (defaults from camera.json, current values in memory), recording, capture to the
// card folder, card space and battery.
package com.weapons18.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W18DVCtrl {

    private final JSONObject data;
    private final Map<String, Integer> values = new HashMap<String, Integer>();
    private int curMode = 0;            // 0-3 record modes, 4-7 capture modes
    private int curModeRecord = 0;
    private int curModeCapture = 4;
    private boolean recording = false;
    private boolean capturing = false;
    private int recordingTime = 0;      // seconds recorded
    private int captureTime = 0;        // seconds to the next shot
    private int battery;

    W18DVCtrl(JSONObject data) {
        this.data = data;
        battery = data.optInt("battery");
        resetValues();
    }

    private List<JSONObject> rows() {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray lists = data.optJSONArray("settings");
        for (int i = 0; i < lists.length(); i++) {
            JSONArray list = lists.optJSONArray(i);
            for (int j = 0; j < list.length(); j++) {
                rows.add(list.optJSONObject(j));
            }
        }
        return rows;
    }

    private JSONObject row(String tag) {
        for (JSONObject row : rows()) {
            if (row.optString("tag").equals(tag)) return row;
        }
        return null;
    }

    /** The mode's setting tag in the list key ("resolution" or "time") of camera.json. */
    private String tag(String key, int mode) {
        return data.optJSONArray(key).optString(mode);
    }

    private String valueStr(String tag) {
        JSONObject row = row(tag);
        int value = getSetValue(tag);
        return row == null || value < 0 ? null : row.optJSONArray("values").optString(value);
    }

    //----- settings -----
    public int getSetValue(String tag) {
        Integer value = values.get(tag);
        return value == null ? -1 : value;
    }

    public void setSetValue(String tag, int value) {
        if (values.containsKey(tag)) values.put(tag, value);
        W18DVToolApi.send(53000);
    }

    /** Rows with a "value" in camera.json hold that default; a row without one is a setting the camera lacks. */
    private void resetValues() {
        values.clear();
        for (JSONObject row : rows()) {
            if (row.has("value")) values.put(row.optString("tag"), row.optInt("value"));
        }
    }

    public void resetDevice() {
        resetValues();
        W18DVToolApi.send(53000);
    }

    /** The stand-in camera keeps the phone's own clock, so there is nothing to set. */
    public void syncDeviceTime() {
    }

    public void setWifiOff() {
        W18DVToolApi.disConnectDevice();
    }

    //----- modes -----
    public int getCurMode() {
        return curMode;
    }

    public int getCurModeRecord() {
        return curModeRecord;
    }

    public int getCurModeCapture() {
        return curModeCapture;
    }

    public void changeMode(int mode) {
        curMode = mode;
        if (mode < 4) curModeRecord = mode;
        else curModeCapture = mode;
        W18DVToolApi.send(53000);
    }

    public JSONObject getModeResolutionInfo(int mode) {
        return row(tag("resolution", mode));
    }

    public int getModeResolutionValue(int mode) {
        return getSetValue(tag("resolution", mode));
    }

    public String getModeResolutionStr(int mode) {
        return valueStr(tag("resolution", mode));
    }

    public void setModeResolutionValue(int mode, int value) {
        setSetValue(tag("resolution", mode), value);
    }

    public JSONObject getRecordLoopTimeInfo() {
        return row(tag("time", 2));
    }

    public int getRecordLoopTimeValue() {
        return getSetValue(tag("time", 2));
    }

    public String getRecordLoopTimeStr() {
        return valueStr(tag("time", 2));
    }

    public void setRecordLoopTimeValue(int value) {
        setSetValue(tag("time", 2), value);
    }

    public JSONObject getRecordLapseTimeInfo() {
        return row(tag("time", 3));
    }

    public int getRecordLapseTimeValue() {
        return getSetValue(tag("time", 3));
    }

    public String getRecordLapseTimeStr() {
        return valueStr(tag("time", 3));
    }

    public void setRecordLapseTimeValue(int value) {
        setSetValue(tag("time", 3), value);
    }

    public JSONObject getCaptureAutoTimeInfo() {
        return row(tag("time", 5));
    }

    public int getCaptureAutoTimeValue() {
        return getSetValue(tag("time", 5));
    }

    public String getCaptureAutoTimeStr() {
        return valueStr(tag("time", 5));
    }

    public void setCaptureAutoTimeValue(int value) {
        setSetValue(tag("time", 5), value);
    }

    public JSONObject getCaptureMotionTimeInfo() {
        return row(tag("time", 6));
    }

    public int getCaptureMotionTimeValue() {
        return getSetValue(tag("time", 6));
    }

    public String getCaptureMotionTimeStr() {
        return valueStr(tag("time", 6));
    }

    public void setCaptureMotionTimeValue(int value) {
        setSetValue(tag("time", 6), value);
    }

    public JSONObject getCaptureTimerTimeInfo() {
        return row(tag("time", 7));
    }

    public int getCaptureTimerTimeValue() {
        return getSetValue(tag("time", 7));
    }

    public String getCaptureTimerTimeStr() {
        return valueStr(tag("time", 7));
    }

    public void setCaptureTimerTimeValue(int value) {
        setSetValue(tag("time", 7), value);
    }

    //----- card -----
    public long getTFCardSizeTotal() {
        return W18DVToolApi.card.isDirectory() ? W18DVToolApi.card.getTotalSpace() : 0;
    }

    public long getTFCardSizeLeft() {
        return W18DVToolApi.card.isDirectory() ? W18DVToolApi.card.getFreeSpace() : 0;
    }

    public void formatDeviceCard() {
        File[] files = W18DVToolApi.card.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        W18DVToolApi.send(49162);
        W18DVToolApi.send(53000);
    }

    //----- battery -----
    public int reqBatteryInfo() {
        if (!W18DVToolApi.isDeviceConnected()) return -2;
        W18DVToolApi.send(49164);
        return 0;
    }

    public int getBatteryInfo() {
        return battery;
    }

    //----- recording and capture -----
    public boolean isRecording() {
        return recording;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public int getRecordingTime() {
        return recordingTime;
    }

    public int getCaptureTime() {
        return captureTime;
    }

    /** Seconds of the current capture mode's time setting, e.g. "5s" gives 5; 0 in single-shot mode. */
    private int captureSeconds() {
        return curMode == 4 ? 0 : Integer.parseInt(valueStr(tag("time", curMode)).replaceAll("\\D", ""));
    }

    /**
     * Modes 0-3 record until abort; mode 4 takes one photo at once, 7 one after its timer, 5 and 6
     * one every interval until abort. Returns -11 when busy, -13 without a card, -14 when it is full.
     */
    public int launch() {
        if (recording || capturing) return -11;
        if (getTFCardSizeTotal() <= 0) return -13;
        if (getTFCardSizeLeft() < 1024 * 1024) return -14;
        if (curMode < 4) {
            recording = true;
            recordingTime = 0;
        } else {
            capturing = true;
            captureTime = captureSeconds();
        }
        W18DVToolApi.send(53000);
        W18DVToolApi.main.postDelayed(tick, curMode == 4 ? 0 : 1000);
        return 0;
    }

    public int abort() {
        stop();
        W18DVToolApi.send(53000);
        return 0;
    }

    void stop() {
        recording = false;
        capturing = false;
        W18DVToolApi.main.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                recordingTime++;
            } else if (capturing && --captureTime <= 0) {
                shoot();
                if (curMode == 5 || curMode == 6) {
                    captureTime = captureSeconds();
                } else {
                    capturing = false;
                }
            }
            W18DVToolApi.send(53000);
            if (recording || capturing) {
                W18DVToolApi.main.postDelayed(this, 1000);
            }
        }
    };

    /** Writes a plain photo to the card and a snapshot of it at the shot-cut size to the cache. */
    private void shoot() {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File photo = new File(W18DVToolApi.card, name + ".JPG");
        for (int i = 1; photo.exists(); i++) {
            photo = new File(W18DVToolApi.card, name + "_" + i + ".JPG");
        }
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(64, 96, 128));
        File shot = new File(W18DVToolApi.context.getExternalCacheDir(), "shotcut.jpg");
        try {
            save(bitmap, photo);
            save(Bitmap.createScaledBitmap(bitmap, W18DVToolApi.shotWidth, W18DVToolApi.shotHeight, true), shot);
            W18DVToolApi.send(new JSONObject().put("type", 49161).put("shotcut_path", shot.getPath()).toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
