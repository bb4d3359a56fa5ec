/*
 * Wraps the WeChat Open SDK for a Unity game: init registers the app and must run before any
 * request, and sendAuthRequest starts login. The auth code handed back to onReceiveAuthCode is
 * exchanged over HTTP for an access token and then for the user profile. Both replies, or a JSON
 * error built by failure, are pushed to Unity with the OnWXBridgeLogin: and OnWXBridgeUser:
 * prefixes. The share methods build link or image messages, with thumbnails loaded from a
 * drawable, assets, a file path or the network, and send them through the shared wxApi.
 */
package com.vellarex.cyxbw.sdk;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vellarex.cyxbw.Const;
import com.vellarex.cyxbw.utils.Util;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信接口工具类
 */
public class WXInterface {
  static private final String TAG = " WXInterface";

  /**
   * Longest side, in pixels, of the image-share thumbnail; the other side is scaled to keep the
   * aspect ratio.
   */
  private static final int THUMB_SIZE = 150;

  /**
   * Both are set by init; the request methods and getWechatShareIconBitmap read them directly, so
   * init must run first.
   */
  private static Activity mActivity = null;
  private static IWXAPI wxApi = null;

  static public void init(Activity activity) {
    mActivity = activity;
    // The third argument turns on the SDK's app-signature check.
    wxApi = WXAPIFactory.createWXAPI(activity, Const.WX_APP_ID, true);
    wxApi.registerApp(Const.WX_APP_ID);
  }

  static public void sendAuthRequest() {
    SendAuth.Req req = new SendAuth.Req();
    // The snsapi_userinfo scope is what lets the later userinfo call return a profile; the state
    // value is fixed.
    req.scope = "snsapi_userinfo";
    req.state = "none";
    wxApi.sendReq(req);
    Log.d(TAG, "sendAuthRequest");
  }

  /**
   * 通过小程序向微信发送请求
   *
   * @param userName
   * @param path
   */
  static public void sendMiniProgramRequest(String userName, String path) {
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = userName; // 填小程序原始id
    req.path = path;      // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
    wxApi.sendReq(req);
    Log.d(TAG, "sendMiniProgramRequest");
  }

  //接收授权回调传入的code
  static public void onReceiveAuthCode(String code) {
    getWeChatAccessToken(code);
  }

  static public void getWeChatAccessToken(String code) {
    String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Const.WX_APP_ID +
        "&secret=" + Const.WX_APP_SECRET +
        "&code=" + code +
        "&grant_type=authorization_code";
    Log.d(TAG, "accessTokenURL");
    final OkHttpClient client = new OkHttpClient();
    final Request request = new Request.Builder()
        .url(accessTokenUrl)
        .get()
        .build();
    // enqueue runs the request on OkHttp's worker thread, so the callbacks and the Unity messages
    // they send happen after this method returns and off the caller's thread.
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.d(TAG, "onFailure: ");
        // Network failures still reach Unity under the same prefix, as an errcode/errmsg JSON
        // object.
        UnityUtil.sendToUnity("OnWXBridgeLogin:" + failure(e));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Reads the whole reply body and forwards it without inspection.
        final String token = response.body().string();
        Log.d(TAG, "onSuccess: ");
        onReceiveToken(token);
      }
    });
  }

  static public void onReceiveToken(String info) {
    // Unity receives the raw token reply first, even if it is an error object; the profile request
    // follows only when both access_token and openid are present, since getString throws
    // otherwise.
    UnityUtil.sendToUnity("OnWXBridgeLogin:" + info);
    try {
      JSONObject jsonObject = new JSONObject(info);
      String accessToken = jsonObject.getString("access_token");
      String openId = jsonObject.getString("openid");
      getWeChatUserInfo(accessToken, openId);

    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static String filterSpecialCharacter(String source) {
    // Null and empty input are returned unchanged.
    if (source == null || source.length() <= 0) {
      return source;
    }
    String emoji = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
    Pattern emojiPattern = Pattern.compile(emoji, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    Matcher emojiMatcher = emojiPattern.matcher(source);
    // replaceAll removes every match in one pass; find only checks whether anything matched at
    // all.
    if (emojiMatcher.find()) {
      source = emojiMatcher.replaceAll("");
      return source;
    }
    return source;
  }

  static public void getWeChatUserInfo(final String token, String openId) {
    String userInfoURL = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token +
        "&openid=" + openId;
    Log.d(TAG, "accessTokenURL");
    final OkHttpClient client = new OkHttpClient();
    final Request request = new Request.Builder()
        .url(userInfoURL)
        .get()
        .build();
    // Same asynchronous flow as the token request, but the profile is reported under
    // OnWXBridgeUser:.
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.d(TAG, "onFailure: ");
        UnityUtil.sendToUnity("OnWXBridgeUser:" + failure(e));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String userInfo = response.body().string();
        try {
          JSONObject userInfoJson = new JSONObject(userInfo);
          // The nickname is replaced with a filtered copy; if the reply has no nickname or isn't
          // JSON, the text is forwarded unchanged.
          String nickname = userInfoJson.getString("nickname");
          userInfoJson.remove("nickname");
          userInfoJson.put("nickname", filterSpecialCharacter(nickname));
          userInfo = userInfoJson.toString();
        } catch (JSONException e) {
          e.printStackTrace();
        }

        Log.i(TAG, "onResponse: " + userInfo);
        UnityUtil.sendToUnity("OnWXBridgeUser:" + userInfo);
      }
    });
  }

  static public void shareURLToWX(String url, String title, String description, String iconUrl) {
    Log.v("WXInterface", "url:" + url + " title:" + title + " description:" + description);

    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;
    // An empty iconUrl loads the shareicon drawable, paths starting with assets/ or res/ are read
    // through the asset manager, and anything else is treated as a file path.
    Bitmap bmp = getWechatShareIconBitmap(iconUrl);

    // without an icon the link is shared without a thumbnail
    if (bmp != null) {
      // The thumbnail is forced to 120x120 whatever the source's aspect ratio, and the source
      // bitmap is recycled once it has been scaled.
      Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
      msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
      bmp.recycle();
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // Gives "url" followed by the current milliseconds as the transaction id.
    req.transaction = buildTransaction("url");
    req.message = msg;
    // The session scene sends the link to a chat.
    req.scene = SendMessageToWX.Req.WXSceneSession;

    wxApi.sendReq(req);
  }

  static private Bitmap decodeUriAsBitmapFromNet(String uri) {
    URL url = null;
    Bitmap bitmap = null;
    try {
      url = new URL(uri);
    } catch (MalformedURLException e) {
      Log.e(TAG, "" + e);
      e.printStackTrace();
      return null;
    }
    try {
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();
      // Any IOException leaves bitmap null, and decodeStream also returns null for data it cannot
      // decode.
      bitmap = BitmapFactory.decodeStream(input);
      input.close();
    } catch (IOException e) {
      Log.e(TAG, "" + e);
      e.printStackTrace();
    }

    return bitmap;
  }

  static public void shareImageToWXPYQByUrl(final String url) {
    // Runs on a new thread because the download blocks on network I/O; if it fails, the thread
    // ends without sending anything.
    new Thread() {
      public void run() {
        Bitmap bmp = decodeUriAsBitmapFromNet(url);
        if (bmp == null)
          return;
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int newW, newH;
        // The longer side becomes THUMB_SIZE and the other scales to match, e.g. 600x400 gives
        // 150x100 and 300x600 gives 75x150; square images take the else branch.
        if (w > h) {
          newW = THUMB_SIZE;
          newH = (int) (((double) THUMB_SIZE / bmp.getWidth()) * bmp.getHeight());
        } else {
          newH = THUMB_SIZE;
          newW = (int) (((double) THUMB_SIZE / bmp.getHeight()) * bmp.getWidth());
        }

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, newW, newH, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // The timeline scene posts the image to moments instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
      }
    }.start();
  }

  static private Bitmap getWechatShareIconBitmap(String filename) {
    Bitmap bmp;
    if ("".equals(filename)) {
      int iconid = getIconID("shareicon");
      bmp = BitmapFactory.decodeResource(mActivity.getResources(), iconid);
    } else if (filename.startsWith("assets/") || filename.startsWith("res/")) {
      // Only the assets/ prefix is stripped, so res/ paths are passed whole to the asset manager;
      // if open fails, is stays null and decodeStream returns null, so the share goes out without
      // a thumbnail.
      if (filename.startsWith("assets/")) {
        filename = filename.substring(7);
      }
      AssetManager asManager = mActivity.getResources().getAssets();
      InputStream is = null;
      try {
        is = asManager.open(filename);
      } catch (IOException e) {
        e.printStackTrace();
      }
      bmp = BitmapFactory.decodeStream(is);
      try {
        if (is != null) is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      bmp = BitmapFactory.decodeFile(filename);
    }
    return bmp;
  }

  /** A network failure in the form of the server's own errors, so that the game gets a reply. */
  static private String failure(IOException e) {
    // For example, a timeout becomes {"errcode":-1,"errmsg":"java.net.SocketTimeoutException:
    // timeout"}, with quote escaping the exception text.
    return "{\"errcode\":-1,\"errmsg\":" + JSONObject.quote(String.valueOf(e)) + "}";
  }

  static private String buildTransaction(final String type) {
    // A null type gives the milliseconds alone; otherwise the type is prefixed to them.
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  public static int getIconID(String iconName) {
    int resID = 0;
    if (mActivity != null) {
      // Looks up a drawable by name in this app's package; the result stays 0 when the name is not
      // found or init has not run.
      resID = mActivity.getResources().getIdentifier(iconName, "drawable", mActivity.getPackageName());
    }

    return resID;
  }
}
