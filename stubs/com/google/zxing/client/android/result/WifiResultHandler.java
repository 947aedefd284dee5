// Stand-in for the maker's modified ZXing client WifiResultHandler: index 0 joins the network, through WifiManager
// before Android 10 and through the system's add-network screen (or the Wi-Fi panel) from then on.
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.provider.Settings;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;

public final class WifiResultHandler extends ResultHandler {

  public WifiResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  @Override
  public void handleButtonPress(int index) {
    if (index != 0) {
      return;
    }
    WifiParsedResult wifi = (WifiParsedResult) getResult();
    String password = wifi.getPassword() == null ? "" : wifi.getPassword();
    boolean wep = "WEP".equalsIgnoreCase(wifi.getNetworkEncryption());
    boolean wpa = "WPA".equalsIgnoreCase(wifi.getNetworkEncryption());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !wep) {
      WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder()
          .setSsid(wifi.getSsid())
          .setIsHiddenSsid(wifi.isHidden());
      if (wpa) {
        builder.setWpa2Passphrase(password);
      }
      ArrayList<WifiNetworkSuggestion> networks = new ArrayList<>();
      networks.add(builder.build());
      Intent intent = new Intent(Settings.ACTION_WIFI_ADD_NETWORKS);
      intent.putParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST, networks);
      launchIntent(intent);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      launchIntent(new Intent(Settings.Panel.ACTION_WIFI));
    } else {
      // The ZXing client does this network setup in a background task; here it runs on the calling
      // thread.
      WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
          .getSystemService(Context.WIFI_SERVICE);
      wifiManager.setWifiEnabled(true);
      WifiConfiguration config = new WifiConfiguration();
      config.SSID = quote(wifi.getSsid());
      config.hiddenSSID = wifi.isHidden();
      if (wpa) {
        config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : quote(password);
      } else {
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        if (wep) {
          config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
              ? password : quote(password);
          config.wepTxKeyIndex = 0;
          config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        }
      }
      int networkId = wifiManager.addNetwork(config);
      if (networkId >= 0) {
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
      }
    }
  }

  private static String quote(String value) {
    return '"' + value + '"';
  }

}
