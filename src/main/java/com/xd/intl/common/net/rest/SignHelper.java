/*
 * Builds request signatures and random strings for the REST layer. createToken takes a millisecond
 * timestamp, makes a 9-character alphanumeric nonce with random, joins the request fields into
 * newline-terminated lines and signs them with HMAC-SHA1 under the caller's key. The result is a
 * "MAC id=...,ts=...,nonce=...,mac=..." header value. md5 returns a lowercase hex digest through
 * encodeHex, and one SecureRandom instance is shared by every call.
 */
package com.xd.intl.common.net.rest;

import android.text.TextUtils;
import android.util.Base64;

import com.xd.intl.common.utils.XDLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignHelper {
  private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
  private static final Random random = new SecureRandom();


  public static String createToken(String method, String url, String host, int port, String id,
      String key, long timestamp) {
    // The caller passes milliseconds but the signed text and the header both carry seconds, for
    // example 5500 becomes 5.
    timestamp /= 1000;
    // With start and end both 0 and letters and numbers both true, characters come from ' ' up to
    // 'z' and only letters or digits are kept.
    String nonce = random(9, 0, 0, true, true, null, random);
    String token = String.format(Locale.ENGLISH, "%d\n%s\n%s\n%s\n%s\n%d\n", timestamp, nonce,
        method, url, host, port);
    try {
      // The key uses the platform default charset, while the signed text is always encoded as
      // UTF-8.
      SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(secretKeySpec);
      byte[] value = mac.doFinal(token.getBytes(StandardCharsets.UTF_8));
      String signature = new String(Base64.encode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
      return "MAC id=\"" + id + "\",ts=\"" + timestamp + "\",nonce=\"" + nonce + "\",mac=\""
          + signature + "\"";
    } catch (Exception e) {
      XDLogger.e("sign create error: " + e);
    }
    // Callers get null when Mac setup or signing throws, and only a log line records why.
    return null;
  }

  private static char[] encodeHex(final byte[] data) {
    final int l = data.length;
    final char[] out = new char[l << 1];
    // two characters form the hex value.
    for (int i = 0, j = 0; i < l; i++) {
      // Masking with 0xF0 discards the sign extension of a negative byte, so 0xFF gives index 15
      // for both nibbles and becomes "ff".
      out[j++] = HEX_CHARS[(0xF0 & data[i]) >>> 4];
      out[j++] = HEX_CHARS[0x0F & data[i]];
    }
    return out;
  }

  public static String md5(String str) {
    // TextUtils.isEmpty is also true for null, so null and "" both return "" without hashing.
    if (TextUtils.isEmpty(str)) {
      return "";
    }
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] digest = md5.digest(str.getBytes(StandardCharsets.UTF_8));
      // A 16-byte MD5 digest becomes 32 lowercase hex characters.
      return new String(encodeHex(digest));
    } catch (NoSuchAlgorithmException e) {
      XDLogger.e("sign md5 error: " + e);
    }
    return "";
  }

  /**
   * Creates a random string whose length is the number of characters specified.
   * <p>
   * Characters will be chosen from the set of characters specified by the start and end
   * values.
   *
   * @param count the length of random string to create
   * @param start the position in set of chars to start at
   * @param end   the position in set of chars to end before
   * @param letters only allow letters?
   * @param numbers only allow numbers?
   * @param chars the set of chars to choose randoms from. If <code>null</code>, then it will use
   * the set of all chars.
   * @param random a source of randomness.
   * @return the random string
   * @throws IllegalArgumentException if <code>count</code> &lt; 0.
   * @throws NullPointerException if random is null
   */
  public static String random(final int count, final int start, final int end,
      final boolean letters, final boolean numbers,
      final char[] chars, final Random random) {
    if (count == 0) {
      return "";
    } else if (count < 0) {
      throw new IllegalArgumentException(
          "Requested random string length " + count + " is less than 0.");
    }
    int start_ = start;
    int end_ = end;
    // Zero for both bounds selects a default range: ' ' (32) up to 'z'+1 (123), giving gap 91. If
    // neither letters nor numbers is requested, the range is 0 to Integer.MAX_VALUE instead.
    if (start_ == 0 && end_ == 0) {
      end_ = 'z' + 1;
      start_ = ' ';
      if (!letters && !numbers) {
        start_ = 0;
        end_ = Integer.MAX_VALUE;
      }
    }

    final char[] buffer = new char[count];
    final int gap = end_ - start_;

    // The buffer is filled from the end, and rejected draws do not move i, so the loop keeps
    // drawing until count characters are accepted.
    for (int i = count; i != 0;) {
      char ch;
      if (chars == null) {
        ch = (char) (random.nextInt(gap) + start_);
      } else {
        ch = chars[random.nextInt(gap) + start_];
      }
      if (letters && Character.isLetter(ch)
          || numbers && Character.isDigit(ch)
          || !letters && !numbers) {
        // Per the code's own comments, these ranges are surrogates. A pair needs two slots, and
        // filling backwards puts the high half before the low half; with only one slot left the
        // draw is discarded.
        if (ch >= 56320 && ch <= 57343) {
          // no room left for the pair, pick again
          if (i == 1) {
            continue;
          }
          // low surrogate, insert high surrogate after putting it in
          buffer[--i] = ch;
          buffer[--i] = (char) (55296 + random.nextInt(128));
        } else if (ch >= 55296 && ch <= 56191) {
          if (i == 1) {
            continue;
          }
          // high surrogate, insert low surrogate before putting it in
          buffer[--i] = (char) (56320 + random.nextInt(128));
          buffer[--i] = ch;
        } else if (ch >= '\uDB80' && ch <= '\uDBFF') {
          // private use high surrogate, skip it
          continue;
        } else {
          buffer[--i] = ch;
        }
      }
    }
    return new String(buffer);
  }
}
