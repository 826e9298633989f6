/*
 * Keeps one websocket connection to the server for live chat updates and turns incoming frames
 * into listener callbacks. open copies the host, login and token from global, and connectSocket
 * builds the socket. When onOpen fires, the stored dog and conversation ids are subscribed again,
 * so subscribe calls made before the connection is up take effect later. Each text frame is tried
 * in turn as a welcome, a ping, a subscription confirmation and an update, and updates go out to
 * ConversationListeners or ConversationsListeners. close unsubscribes and ends the socket; destroy
 * also forgets the ids.
 */
package com.miritor.network.socket;

import android.util.Log;

import com.miritor.network.response.ConversationUpdatedResponse;
import com.miritor.network.response.ConversationsSubscriptionConfirmResponse;
import com.miritor.network.response.PingResponse;
import com.miritor.network.response.WelcomeResponse;
import com.miritor.utility.global;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class MessagesWebSocket {
    private static final String TAG = "MessagesWebSocket";
    /**
     * 1000 is the normal-closure status code defined by the websocket standard.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    private static MessagesWebSocket instance;
    private WebSocket webSocket;
    private String serverUrl;
    private String origin;
    private String login;
    private String token;
    /**
     * 0 means no subscription is wanted; onOpen skips a channel while its id is 0.
     */
    private long dogId = 0;
    private long conversationId = 0;
    /**
     * Set in onOpen and cleared by close, onClosed or onFailure. Subscribe and unsubscribe frames
     * are sent only while it is true.
     */
    private boolean inited = false;
    /**
     * True from open() until close(), onClosed or onFailure. It blocks a second connect while one is
     * pending or live.
     */
    private volatile boolean initializing = false;

    /**
     * Copy-on-write lists let listeners be added or removed while onMessage loops over them on the
     * socket's background thread.
     */
    private List<ConversationsListener> conversationslisteners = new CopyOnWriteArrayList<>();
    private List<ConversationListener> conversationlisteners = new CopyOnWriteArrayList<>();

    private MessagesWebSocket() {
    }

    public static MessagesWebSocket getInstance() {
        if (instance == null) {
            instance = new MessagesWebSocket();
        }

        return instance;
    }

    /**
     * Refreshes the URL, login and token on every call, even one that then declines to connect.
     * Being synchronized, like the close callbacks, makes the test and set of initializing a
     * single step.
     */
    public synchronized void open() {
        setServerUrl(global.urlhost);
        setOrigin("https://www.petapp.example");
        setLogin(global.email);
        setToken(global.myToken);
        if (!initializing) {
            initializing = true;
            connectSocket();
        } else {
            Log.e(TAG, "Socket is initializing");
        }
    }


    /**
     * Builds a fresh OkHttpClient for every connection. Its interceptor reads login, token and
     * origin through the getters when the handshake request is sent.
     */
    private synchronized void connectSocket() {
        Log.d(TAG, "Connecting to socket with " + login);
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .addHeader("X-User-Login", getLogin())
                                .addHeader("X-User-Token", getToken())
                                .addHeader("Origin", getOrigin())
                                .build();

                        return chain.proceed(request);
                    }
                });

        OkHttpClient client = httpClient.build();
        // OkHttp's Request.Builder turns a wss: URL into https: for the handshake. The empty
        // string that setServerUrl stores for a bad host makes url throw IllegalArgumentException
        // out of open.
        Request request = new Request.Builder().url(getServerUrl()).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // inited is set first so the subscribe calls below send their frames instead of
                // calling open again. Example: with dogId 7 and conversationId 0, only the
                // conversations channel is subscribed; with conversationId 12 as well, both are.
                inited = true;
                Log.d(TAG, "Connection opened");
                if (dogId != 0) {
                    subscribeOnConversationsChannel(dogId);
                }
                if (conversationId != 0 && dogId != 0) {
                    subscribeOnConversationChannel(conversationId, dogId);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Each frame kind gets its own try block, and the kind's own check decides whether
                // the frame matches. Any exception, including a NullPointerException from an
                // absent field, just moves on to the next kind.
                try {
                    Gson gson = new Gson();
                    WelcomeResponse response = gson.fromJson(text, WelcomeResponse.class);
                    if (response.isWelcomeResponse()) {
                        Log.d(TAG, "Received welcome response from socket. Json: " + text);
                        return;
                    }
                } catch (Exception e) {
                    // Is not WelcomeResponse
                }
                try {
                    Gson gson = new Gson();
                    PingResponse response = gson.fromJson(text, PingResponse.class);
                    if (response.isPing()) {
                        return;
                    }
                } catch (Exception e) {
                    // Is not PingResponse
                }
                try {
                    Gson gson = new Gson();
                    ConversationsSubscriptionConfirmResponse response = gson.fromJson(text, ConversationsSubscriptionConfirmResponse.class);
                    if (response.isSubscriptionConfirmed()) {
                        Log.d(TAG, "Received conversations subscription confirm for dog id " + response.getFilledIdentifier().getDogId() + ". Json: " + text);
                        return;
                    }
                } catch (Exception e) {
                    // Is not ConversationsSubscriptionConfirmResponse
                }
                try {
                    Gson gson = new Gson();
                    // The two channel names differ, so at most one of the two listener groups
                    // fires per frame. Listeners run on the socket's background thread.
                    ConversationUpdatedResponse response = gson.fromJson(text, ConversationUpdatedResponse.class);
                    // A frame without a usable identifier throws here, and the catch below drops
                    // it.
                    if (response.isConversationUpdatedResponse()) {
                        Log.d(TAG, "Received conversation updated response for dog id " + response.getFilledIdentifier().getDogId() + ". Json: " + text);
                        for (ConversationListener listener : conversationlisteners) {
                            listener.onMessagesUpdated();
                        }
                    }
                    if (response.isConversationsUpdatedResponse()) {
                        Log.d(TAG, "Received conversations updated response for dog id " + response.getFilledIdentifier().getDogId() + ". Json: " + text);
                        for (ConversationsListener listener : conversationslisteners) {
                            listener.onConversationsUpdated();
                        }
                    }
                } catch (Exception e) {
                    // Is not ConversationUpdatedResponse
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are only logged as hex; no listener is notified.
                Log.d(TAG, "Message: " + bytes.hex());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with code 1000, then cancel drops the connection at
                // once.
                webSocket.close(NORMAL_CLOSURE_STATUS, null);
                webSocket.cancel();
                Log.d(TAG, "Connection closing: " + code + " " + reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (MessagesWebSocket.this) {
                    // Only the socket currently stored clears the flags. So a late callback from
                    // an older socket, already replaced by a newer open, cannot mark the new
                    // connection as down.
                    if (webSocket == MessagesWebSocket.this.webSocket) {
                        inited = false;
                        initializing = false;
                    }
                }
                Log.d(TAG, "Connection closed: " + code + " " + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (MessagesWebSocket.this) {
                    // Same guard as onClosed; a failed handshake also ends up here, which lets the
                    // next open try again.
                    if (webSocket == MessagesWebSocket.this.webSocket) {
                        inited = false;
                        initializing = false;
                    }
                }
                Log.d(TAG, "Connection failed " + t.getMessage());
            }
        });
        // Shut down the dispatcher's executor once the socket is started
        client.dispatcher().executorService().shutdown();
    }


    /**
     * Text that is null or not a number parses to 0, which is then stored as the dog id. If
     * connected, a subscribe for dog_id 0 is sent; otherwise onOpen later skips the channel.
     */
    public void subscribeOnConversationsChannel(final String dogId) {
        long dogIdLong = getLongValue(dogId);
        subscribeOnConversationsChannel(dogIdLong);
    }

    public void subscribeOnConversationsChannel(final long dogId) {
        // The id is stored first so that, when not connected, open starts a connection and onOpen
        // sends this subscription. If a connection is already pending, open only logs, and the
        // pending onOpen picks up the new id. Example: dogId 7 gives the identifier
        // {"channel":"ConversationsChannel","dog_id":7}, sent as a JSON string inside the command
        // object.
        this.dogId = dogId;
        if (inited) {
            webSocket.send("{\n" +
                    "\"command\":\"subscribe\",\n" +
                    "\"identifier\":\"{\\\"channel\\\":\\\"ConversationsChannel\\\",\\\"dog_id\\\":" + dogId + "}\"\n" +
                    "}");
        } else {
            open();
        }
    }

    public void unsubscribeOnConversationsChannel(final String dogId) {
        long dogIdLong = getLongValue(dogId);
        unsubscribeOnConversationsChannel(dogIdLong);
    }

    /**
     * Sends only while connected and leaves dogId as it is, so a later reconnect subscribes to it
     * again.
     */
    public void unsubscribeOnConversationsChannel(final long dogId) {
        if (inited) {
            webSocket.send("{\n" +
                    "\"command\":\"unsubscribe\",\n" +
                    "\"identifier\":\"{\\\"channel\\\":\\\"ConversationsChannel\\\",\\\"dog_id\\\":" + dogId + "}\"\n" +
                    "}");
        }
    }

    /**
     * Stores both ids for the next onOpen. Example: dogId 7 and conversationId 12 give the
     * identifier {"channel":"ConversationChannel","dog_id":7,"conversation_id":12}.
     */
    public void subscribeOnConversationChannel(final long conversationId, final long dogId) {
        this.dogId = dogId;
        this.conversationId = conversationId;
        if (inited) {
            webSocket.send("{\n" +
                    "\"command\":\"subscribe\",\n" +
                    "\"identifier\":\"{\\\"channel\\\":\\\"ConversationChannel\\\",\\\"dog_id\\\":" + dogId + ",\\\"conversation_id\\\":" + conversationId + "}\"\n" +
                    "}");
        } else {
            open();
        }
    }

    public void unsubscribeOnConversationChannel(final long conversationId, final long dogId) {
        // Does nothing while not connected, and keeps both stored ids.
        if (inited)
            webSocket.send("{\n" +
                    "\"command\":\"unsubscribe\",\n" +
                    "\"identifier\":\"{\\\"channel\\\":\\\"ConversationChannel\\\",\\\"dog_id\\\":" + dogId + ",\\\"conversation_id\\\":" + conversationId + "}\"\n" +
                    "}");
    }

    /**
     * Unsubscribes from both channels while the socket is still open, then closes it. The stored
     * ids are kept, so a later open subscribes again. The flags are cleared at once, so open can
     * reconnect before onClosed arrives, and the identity check there then ignores the old socket.
     * If open never ran, webSocket is null and this throws NullPointerException.
     */
    public void close() {
        Log.d(TAG, "Closing socket");
        unsubscribeOnConversationChannel(conversationId, dogId);
        unsubscribeOnConversationsChannel(dogId);
        webSocket.close(NORMAL_CLOSURE_STATUS, "Exit from messages screen");
        synchronized (this) {
            inited = false;
            initializing = false;
        }
    }

    /**
     * With the ids reset after close, a later open connects without subscribing to anything until
     * a subscribe method is called.
     */
    public void destroy() {
        Log.d(TAG, "Destroying socket");
        close();
        dogId = 0;
        conversationId = 0;
    }

    public void registerConversationsListener(MessagesWebSocket.ConversationsListener conversationsListener) {
        conversationslisteners.add(conversationsListener);
    }

    public void unregisterConversationsListener(MessagesWebSocket.ConversationsListener conversationsListener) {
        conversationslisteners.remove(conversationsListener);
    }

    public void registerConversationListener(MessagesWebSocket.ConversationListener conversationListener) {
        conversationlisteners.add(conversationListener);
    }

    public void unregisterConversationListener(MessagesWebSocket.ConversationListener conversationListener) {
        conversationlisteners.remove(conversationListener);
    }

    public interface ConversationsListener {
        void onConversationsUpdated();
    }

    public interface ConversationListener {
        void onMessagesUpdated();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        URL url = null;
        try {
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.serverUrl = url != null ? "wss://" + url.getHost() + "/websocket/" : "";
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns 0 for null or non-numeric text, because Long.parseLong throws NumberFormatException
     * for both and the error is only logged.
     */
    private long getLongValue(String string) {
        long longValue = 0;
        try {
            longValue = Long.parseLong(string);
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
        return longValue;
    }
}
