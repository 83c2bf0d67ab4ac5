/*
 * Calls a cloud service over HTTP and turns the reply into an ACMsg. send does the whole round
 * trip on the calling thread. An instance wraps it as an AsyncTask: doInBackground runs send and
 * returns either the response or the ACException, and onPostExecute hands that to the listener's
 * finish or error on the main thread. A reply with a non-200 status that carries a JSON errorCode
 * comes back as a response marked by setErr, not as an exception.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.PreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POST http://ROUTER/SERVICE/vVERSION/MSGNAME. Context in X-AC-* headers. Body: the key/values as
 * JSON, or the payload (raw or stream), the key/values then going URL-encoded in X-AC-Args.
 * Reply: a JSON object; on HTTP 200 its members are the response, otherwise it carries
 * errorCode and error.
 */
public class ACServiceClient extends AsyncTask<Void, Void, Object> {
    private final String serviceName;
    private final int serviceVersion;
    private final String routerAddr;
    private final ACMsg req;
    private final ACMsgListener listener;

    public ACServiceClient(String serviceName, int serviceVersion, String routerAddr, ACMsg req, ACMsgListener listener) {
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.routerAddr = routerAddr;
        this.req = req;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            // An exception is returned as the result rather than thrown, because AsyncTask passes
            // only one result value to onPostExecute.
            return send(serviceName, serviceVersion, routerAddr, req);
        } catch (ACException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is either the ACException from doInBackground or the ACMsg from send, and
        // this test chooses between error and finish.
        if (result instanceof ACException) {
            listener.error((ACException) result);
        } else {
            listener.finish((ACMsg) result);
        }
    }

    /** Sends on the calling thread. */
    public static ACMsg send(String serviceName, int serviceVersion, String routerAddr, ACMsg req) throws ACException {
        HttpURLConnection c;
        int code;
        byte[] reply;
        try {
            c = (HttpURLConnection) new URL("http://" + routerAddr + "/" + serviceName + "/v" + serviceVersion + "/" + req.getName()).openConnection();
            // Both timeouts are configured in seconds and scaled to the milliseconds
            // HttpURLConnection expects.
            c.setConnectTimeout(ACConfiguration.CONNECT_TIMEOUT * 1000);
            c.setReadTimeout(ACConfiguration.SOCKET_TIMEOUT * 1000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            ACContext ctx = req.getContext();
            // A message built without a context sends no X-AC-* identity headers.
            if (ctx != null) {
                c.setRequestProperty("X-AC-Major-Domain", String.valueOf(ctx.getMajorDomain()));
                c.setRequestProperty("X-AC-Major-Domain-Id", String.valueOf(ctx.getMajorDomainId()));
                c.setRequestProperty("X-AC-Sub-Domain", String.valueOf(ctx.getSubDomain()));
                c.setRequestProperty("X-AC-User-Id", String.valueOf(ctx.getUserId()));
            }
            // The token is read only when the app context is set, so send can run before
            // AC.context exists; with no stored token, no token header is sent.
            String token = AC.context == null ? null : PreferencesUtils.getString(AC.context, ACConfiguration.KEY_TOKEN, null);
            if (token != null) {
                c.setRequestProperty("X-AC-Token", token);
            }
            byte[] args;
            try {
                // The key/values are marshalled in every case, to become either the body or the
                // X-AC-Args header.
                args = ACObjectMarshaller.marshal(req);
            } catch (Exception e) {
                throw new ACException(ACException.MARSHAL_ERROR, e);
            }
            byte[] body = req.getPayload();
            String type = req.getPayloadFormat();
            // A stream payload takes precedence over a byte payload; it is read into memory with
            // its declared length and sent as octet-stream.
            if (req.getStreamPayload() != null) {
                body = ACUtils.read(req.getStreamPayload(), req.getStreamPayloadLength());
                type = "application/octet-stream";
            }
            // With a payload, the key/values move to a URL-encoded header so the body carries only
            // the payload; without one, they become the JSON body.
            if (body != null) {
                c.setRequestProperty("X-AC-Args", URLEncoder.encode(new String(args, "UTF-8"), "UTF-8"));
            } else {
                body = args;
                type = "application/json";
            }
            c.setRequestProperty("Content-Type", type);
            // Fixed-length mode sends a Content-Length equal to body.length instead of chunking
            // the body.
            c.setFixedLengthStreamingMode(body.length);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            code = c.getResponseCode();
            // HttpURLConnection gives the body of a non-200 reply only through getErrorStream,
            // which can be null when there is no body; that case becomes an empty reply.
            InputStream in = code == HttpURLConnection.HTTP_OK ? c.getInputStream() : c.getErrorStream();
            reply = in == null ? new byte[0] : ACUtils.read(in, -1);
            c.disconnect();
        } catch (IOException e) {
            // Any I/O failure, timeouts included, is reported as NO_NETWORK_AVAILABLE.
            throw new ACException(ACException.NO_NETWORK_AVAILABLE, e);
        }
        JSONObject json;
        try {
            // Unparsable text leaves json null, which the check below rejects.
            json = JSON.parseObject(new String(reply, "UTF-8"));
        } catch (Exception e) {
            json = null;
        }
        // A 200 reply needs a JSON object, and a non-200 reply must also carry errorCode;
        // otherwise the HTTP status itself becomes the error code, or INTERNAL_ERROR for a bad 200
        // body, so a 502 with an HTML page throws code 502.
        if (json == null || code != HttpURLConnection.HTTP_OK && !json.containsKey("errorCode")) {
            throw new ACException(code == HttpURLConnection.HTTP_OK ? ACException.INTERNAL_ERROR : code, "bad reply from " + serviceName + ": HTTP " + code);
        }
        ACMsg resp = new ACMsg();
        ACObjectMarshaller.unmarshal(resp, json);
        // The cloud's error becomes an error response that callers see through isErr and
        // getErrCode, not an exception.
        if (code != HttpURLConnection.HTTP_OK) {
            resp.setErr(json.getIntValue("errorCode"), json.getString("error"));
        }
        return resp;
    }
}
