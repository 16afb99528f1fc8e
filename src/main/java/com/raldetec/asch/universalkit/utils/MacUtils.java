/*
 * Obtains a device MAC address in several ways: from WifiInfo, from the wlan0 NetworkInterface,
 * from sysfs address files read by shell command or FileReader, and from the interface that owns
 * the first non-loopback IPv4 address. The two getMac overloads take the Wi-Fi or interface result
 * and rewrite its separators to the caller's choice. The file, interface and IP lookups catch
 * their own errors and return an empty string.
 */
package com.raldetec.asch.universalkit.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raldetec.asch.universalkit.convertor.StringUtils;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class MacUtils {



    /**
     * 返回一个有效的MAC地址
     *
     * @param context
     * @param SplitStr  分割字符串
     * @return
     */
    public static String getMac(Context context, String SplitStr) {
        // SplitStr must be non-null, since equals is called on it. Each separator kind that is
        // present and differs from SplitStr is passed to StringUtils.replaceAll with SplitStr as
        // the replacement. The ':' check runs first, so once ':' has become '-', the '-' step is
        // skipped when SplitStr is "-".
        String mac = getMac_WifiWan(context);
        if (mac.contains(":") && SplitStr.equals(":") == false) {
            mac = StringUtils.replaceAll(mac, ":", SplitStr);
        }
        if (mac.contains("-") && SplitStr.equals("-") == false) {
            mac = StringUtils.replaceAll(mac, "-", SplitStr);
        }
        if (mac.contains(" ") && SplitStr.equals(" ") == false) {
            mac = StringUtils.replaceAll(mac, " ", SplitStr);
        }
        return mac;
    }



    /**
     * 返回一个有效的MAC地址
     *
     * @param SplitStr  分割字符串
     * @return
     */
    public static String getMac(String SplitStr) {
        // The same separator rewrite, applied to the wlan0 address from getMac_NetworkInterface.
        String mac = getMac_NetworkInterface();
        if (mac.contains(":") && SplitStr.equals(":") == false) {
            mac = StringUtils.replaceAll(mac, ":", SplitStr);
        }
        if (mac.contains("-") && SplitStr.equals("-") == false) {
            mac = StringUtils.replaceAll(mac, "-", SplitStr);
        }
        if (mac.contains(" ") && SplitStr.equals(" ") == false) {
            mac = StringUtils.replaceAll(mac, " ", SplitStr);
        }
        return mac;
    }


    /**
     * mac 地址获取方式1
     * cat /sys/class/net/wlan0/address
     *
     * @return
     */
    public static String getMac_File() {
        String macSerial = "";
        String str = "";
        Process pp = null;
        try {
            // Runs cat as a separate process and keeps only its first output line, trimmed.
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The process is destroyed in finally whether or not reading succeeded.
            if (pp != null) {
                pp.destroy();
            }
        }
        // When wlan0 gave no output, the eth0 file is tried instead. Its text is uppercased and
        // cut to 17 characters, the length of six hex pairs joined by five colons. Content shorter
        // than 17 characters throws inside the try, and the empty result is returned.
        if (macSerial == null || "".equals(macSerial)) {
            try {
                return loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return macSerial;
    }

    public static String loadFileAsString(String fileName) throws Exception {
        // Reads the whole file through FileReader, which uses the default charset.
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // read returns -1 at the end of the stream, which ends the loop, and each pass appends
        // only the characters actually read.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }


    private static String getMac_NetworkInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                Logger.e(String.format("getMac_NetworkInterface NifName=%s", nif.getName().toString()));
                // Only an interface named wlan0, in any letter case, is examined, and the first
                // one found decides the result; other interfaces are only logged.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address returns empty at once.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();

                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon. Bytes 0x0A and 0x1B
                    // give "0A:1B:", and the trailing colon removed below leaves "0A:1B".
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }



        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when there is no wlan0 interface or the enumeration failed.
        return "";
    }


    private static String getMac_IP() {
        String macAddress = "";
        byte[] mac;
        try {
            InetAddress ip = getLocalInetAddress();
            // Finds the interface that owns the chosen local address; any failure here or below is
            // swallowed and leaves the result empty.
            mac = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                // Masking with 0xFF maps the signed byte to 0–255, so -1 becomes 255 and prints as
                // "ff". A single-digit value such as 5 gets a leading zero, "05", and the whole
                // string is uppercased at the end.
                int mac_i = (mac[i] & 0xFF);
                String mac_s = Integer.toHexString(mac_i);
                if (mac_s.length() == 1) {
                    mac_s = '0' + mac_s;
                }
                sb.append(mac_s);
            }
            macAddress = sb.toString().toUpperCase();
        } catch (Exception e) {
        }
        return macAddress.toString();
    }

    /**
     * 获取本机非回环的IPv4地址
     *
     * @return
     */

    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface
                    .getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // An address is kept only if it is not loopback and its text has no colon,
                    // which excludes IPv6 forms. A rejected address resets ip to null, so the
                    // outer check moves on to the next interface.
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {

            e.printStackTrace();
        }
        // Null when no interface has a matching address.
        return ip;
    }

    public static String getMac_WifiWan(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        // Returns whatever WifiInfo.getMacAddress gives, or empty when no WifiInfo is available.
        if (wifiInfo != null)
            return wifiInfo.getMacAddress();
        return "";
    }


    /**
     * 组装Wifi信息
     *
     * @return
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        // The result is null when the Wi-Fi service is not available.
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        return wifiInfo;
    }
}
