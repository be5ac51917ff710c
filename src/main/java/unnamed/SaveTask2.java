package unnamed;

import com.tencent.mqqmusic.ResourceKeys;

/**
 * Sends a "recommend to a friend" message: title is the friend's phone number, content the text.
 * The server at ResourceKeys.serverUrl + "/recommend" passes it on.
 */
final class SaveTask2 extends Thread {
    static String phoneNumber;
    static String message;

    SaveTask2() {
    }

    public final void run() {
        StringBuffer body = new StringBuffer("mobile=");
        body.append(phoneNumber).append("&content=").append(message);
        body.append("&uid=").append(SessionInfo.getInstance().getUserId());
        try {
            HttpRequest request = new HttpRequest(ResourceKeys.serverUrl + "/recommend", body.toString().getBytes("UTF-8"), null);
            request.setMethod("POST");
            MenuController.sendRequest(request);
        } catch (Exception e) {
            Log.warn(new StringBuffer().append("SaveTask2:").append(e.toString()).toString());
        }
    }
}
