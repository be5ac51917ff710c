/*
 * Sends one report to the gateway the first time a Setup message passes through process, and
 * tracks its progress in the static reportState. The request's callbacks move that state: 0 means
 * no report is in flight, 1 means a request is pending, and 2 means a non-empty reply was handed
 * to SessionInfo. A failure, a timeout or an empty reply sets it back to 0, so the next Setup
 * message sends the report again.
 */
package unnamed;

import com.tencent.mqqmusic.ResourceKeys;

public final class DeviceInfoReporter extends BaseHandler {
    /**
     * Static, so it is shared by every instance; once it reaches 2, process never sends again.
     */
    public static int reportState = 0;

    public Message process(Message message) {
        if (reportState == 0) {
            if (message == null) {
                return null;
            }
            // Only a Setup message starts a report; any other message is not this handler's.
            if (!(message instanceof Setup)) {
                return null;
            }
            reportState = 1;
            StringBuffer xmlBuilder = new StringBuffer();
            xmlBuilder.append("<eno>");
            xmlBuilder.append("YOUR_APP_ID");
            xmlBuilder.append("</eno>");
            xmlBuilder.append("<mt>");
            byte[] encodedData = null;
            try {
                encodedData = Codec.encode("Sony_Ericsson_240_320".getBytes("UTF-8"));
                xmlBuilder.append(new String(encodedData, "UTF-8"));
            } catch (Exception e) {
                // If UTF-8 is not supported, the same text is encoded and decoded with the
                // platform default charset instead.
                encodedData = Codec.encode("Sony_Ericsson_240_320".getBytes());
                xmlBuilder.append(new String(encodedData));
            }
            xmlBuilder.append("</mt>");
            HttpRequest request = new HttpRequest(ResourceKeys.gatewayUrl, MenuController.getInstance().buildRequestXml("100", xmlBuilder).getBytes(), this, true);
            request.setMethod("POST");
            LyricManager.getInstance().addRequest(request);
        }
        return message;
    }

    public void onRequestDone(HttpRequest request, HttpRequest reply) {
        if (reportState == 1) {
            byte[] response = reply.getResponseBytes();
            if (response == null || response.length == 0) {
                reportState = 0;
                return;
            }
            // Set before applyResponse runs, so the state is already 2 even if applying the reply
            // throws.
            reportState = 2;
            SessionInfo.getInstance().applyResponse(response);
        }
    }

    public void onRequestFailed(HttpRequest request, HttpRequest reply) {
        if (reportState == 1) {
            reportState = 0;
        }
    }

    public boolean onRequestPhase(HttpRequest request, HttpRequest reply, int stage) {
        return true;
    }

    public void onRequestTimedOut(HttpRequest request, HttpRequest reply) {
        if (reportState == 1) {
            reportState = 0;
        }
    }
}
