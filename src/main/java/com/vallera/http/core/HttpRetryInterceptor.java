/*
 * Sends an HttpRequest over HttpURLConnection and retries it, telling registered listeners about
 * each attempt. intercept hands a non-null request to executeWithRetry, which calls performRequest
 * once and then up to a capped number of retries until a response reports success. performRequest
 * applies timeouts, TLS settings and headers, writes any POST body, and reads the body only on
 * code 200. Failures are stored in the response rather than thrown. The request object is shared
 * state that each attempt rewrites: connection handle, timings, retry count and the
 * all-retries-failed flag.
 */
package com.vallera.http.core;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

import logging.Logger;

/**
 * Interceptor that makes the real network call. It ignores the incoming response whenever a
 * request is present.
 */
class HttpRetryInterceptor implements Interceptor2 {
   /**
    * Start and retry callbacks go out in registration order and end callbacks in reverse. With
    * listeners A then B, an attempt calls A.start, B.start, then B.end, A.end.
    */
   private final ArrayList<HttpListener> listeners = new ArrayList<>();
   /**
    * May be null. Timeouts then fall back to 15000 ms, and a negative per-request retry count
    * falls back to zero retries.
    */
   private final HttpConfig config;

   HttpRetryInterceptor(HttpConfig config) {
      this.config = config;
   }

   /**
    * Called before each retry attempt with the failed response from the attempt just before it.
    */
   private void notifyRetry(int retryTimes, int maxRetryTime, HttpRequest request, HttpResponse preResponse) {
      if(this.listeners.size() != 0) {
         for(HttpListener listener : this.listeners) {
            listener.onHttpRetry(retryTimes, maxRetryTime, request, preResponse);
         }
      }
   }

   /**
    * Null is ignored, but duplicates are kept, so a listener added twice gets every callback
    * twice.
    */
   void addListener(HttpListener listener) {
      if(listener != null) {
         this.listeners.add(listener);
      }
   }

   private void notifyStart(HttpRequest request) {
      if(this.listeners.size() != 0) {
         for(HttpListener httpListener : this.listeners) {
            httpListener.onHttpStart(request);
         }
      }
   }

   private void notifyEnd(HttpRequest request, HttpResponse httpResponse) {
      if(this.listeners.size() != 0) {
         // End callbacks run in reverse registration order
         ListIterator<HttpListener> listIterator = this.listeners.listIterator(this.listeners.size());

         while(listIterator.hasPrevious()) {
            HttpListener httpListener = listIterator.previous();
            httpListener.onHttpEnd(request, httpResponse);
         }
      }
   }

   /**
    * Errors on close or flush are printed, not thrown, so the caller's finally block still runs
    * its later steps.
    */
   private void closeQuietly(InputStream inputStream, OutputStream outputStream) {
      if(inputStream != null) {
         try {
            inputStream.close();
         } catch (Exception inputException) {
            inputException.printStackTrace();
         }
      }

      if(outputStream != null) {
         try {
            outputStream.flush();
            outputStream.close();
         } catch (Exception outputException) {
            outputException.printStackTrace();
         }
      }

   }

   /**
    * Makes one attempt and always returns a non-null response. If it stops early, responseCode and
    * responseBody keep their default values. isFinalTry decides whether a non-200 result marks the
    * whole request as failed.
    */
   private HttpResponse performRequest(HttpRequest request, boolean isFinalTry) {
      HttpResponse response = new HttpResponse();
      // This return is outside the try, so a null request gets no start or end callbacks.
      if(request == null) {
         return response;
      } else {
         response.setRequest(request);
         this.notifyStart(request);
         request.currentTryTime = System.currentTimeMillis();
         InputStream inputStream = null;
         HttpURLConnection httpURLConnection = null;
         ByteArrayOutputStream byteOutputStream = null;
         String requestUrl = "";
         String requestParam = "";

         try {
            request.resetGetOutputStreamTimeAndGetInputStreamTime();
            requestUrl = request.getFullURLString();
            // Returns from inside the try, so the finally block still records timing and sends end
            // callbacks.
            if(TextUtils.isEmpty(requestUrl)) {
               return response;
            }

            URL realUrl = new URL(requestUrl);
            URLConnection urlConnection = realUrl.openConnection();
            // A URL whose scheme does not yield an HttpURLConnection ends the attempt with no
            // response code.
            if(urlConnection == null || !(urlConnection instanceof HttpURLConnection)) {
               return response;
            }

            httpURLConnection = (HttpURLConnection)urlConnection;
            request.httpURLConnection = httpURLConnection;
            httpURLConnection.setUseCaches(false);
            // Redirects are not followed, so a 3xx code counts as a non-200 result and its body is
            // not read.
            httpURLConnection.setInstanceFollowRedirects(false);
            this.applyTimeouts(httpURLConnection, request);
            applySslSettings(httpURLConnection, request);
            this.applyHeaders(httpURLConnection, request);
            httpURLConnection.setDoInput(true);
            // Built for every method so the finally block can log it, even when it is not sent.
            requestParam = request.constructAllParams();
            if(request.isPostRequest()) {
               httpURLConnection.setRequestMethod("POST");
               httpURLConnection.setDoOutput(true);
               if(request.hasParameters() && !TextUtils.isEmpty(requestParam)) {
                  // Content-Length counts UTF-8 bytes, not characters. "a=é" has 3 characters but
                  // 4 bytes.
                  byte[] paramData = requestParam.getBytes("UTF-8");
                  int paramSize = paramData.length;
                  httpURLConnection.setRequestProperty("Content-Length", String.valueOf(paramSize));
                  // A fixed length lets the body stream without buffering. The length must equal
                  // the bytes written below.
                  httpURLConnection.setFixedLengthStreamingMode(paramSize);
                  long currentGetOutputStreamTime = System.currentTimeMillis();
                  if(request.isStopped()) {
                     return response;
                  }

                  DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
                  dos.write(paramData);
                  // The time measured covers opening the output stream and writing, but not the
                  // flush.
                  request.currentGetOutputStreamTime = System.currentTimeMillis() - currentGetOutputStreamTime;
                  dos.flush();

                  try {
                     dos.close();
                  } catch (IOException closeException) {
                     closeException.printStackTrace();
                  }
               }
            } else if(request.isGetRequest()) {
               httpURLConnection.setRequestMethod("GET");
            }

            // A stop request seen before getResponseCode stops the attempt before the response is
            // read.
            if(request.isStopped()) {
               return response;
            }

            // Sends the request if it has not gone yet, and blocks until the status line arrives
            // or the read timeout passes.
            response.responseCode = httpURLConnection.getResponseCode();
            // Only 200 reads a body. Other codes, such as 204 or 500, leave responseBody unset.
            if(response.responseCode == 200) {
               long currentGetInputStreamTime = System.currentTimeMillis();
               if(request.isStopped()) {
                  return response;
               }

               inputStream = httpURLConnection.getInputStream();
               request.currentGetInputStreamTime = System.currentTimeMillis() - currentGetInputStreamTime;
               byteOutputStream = new ByteArrayOutputStream();
               byte[] buffer = new byte[1024];

               while(true) {
                  int readSize = inputStream.read(buffer);
                  // read returns -1 at end of stream, and the loop stops then.
                  if(readSize <= 0) {
                     break;
                  }
                  byteOutputStream.write(buffer, 0, readSize);
               }

               byte[] responseData = byteOutputStream.toByteArray();
               response.responseBody = new String(responseData, "UTF-8");
            }
         } catch (ConnectTimeoutException connectTimeoutException) {
            connectTimeoutException.printStackTrace();
            response.exception = connectTimeoutException;
         } catch (SocketTimeoutException socketTimeoutException) {
            socketTimeoutException.printStackTrace();
            response.exception = socketTimeoutException;
         } catch (IOException ioException) {
            ioException.printStackTrace();
            response.exception = ioException;
         } catch (Exception exception) {
            exception.printStackTrace();
            response.exception = exception;
         } finally {
            this.closeQuietly(inputStream, byteOutputStream);
            if(httpURLConnection != null) {
               httpURLConnection.disconnect();
            }

            // Clears the handle so no code keeps using a connection that has been disconnected.
            request.httpURLConnection = null;
            request.currentTryTimeConsume = System.currentTimeMillis() - request.currentTryTime;
            // With maxRetries 0, the first attempt is final, so a single non-200 result sets the
            // flag.
            if(isFinalTry && response.responseCode != 200) {
               request.isAllRetriesFailed = true;
            }

            this.notifyEnd(request, response);
            Logger.debug("HTTP", "Network response url = " + requestUrl);
            Logger.debug("HTTP", "Network response param = " + requestParam);
            Logger.debug("HTTP", "Network response code = " + response.responseCode);
            Logger.debug("HTTP", "Network response message = " + response.responseBody);
            Logger.info("HTTP", "Network response exception = " + response.exception + " Is stop = " + request.isStopped());
         }

         return response;
      }
   }

   /**
    * Makes 1 + maxRetries attempts at most, stopping at the first successful one. Success is
    * judged by isSuccess, not by the response code directly.
    */
   private HttpResponse executeWithRetry(HttpRequest request) {
      HttpResponse response = new HttpResponse();
      if(request == null) {
         return response;
      } else {
         response.setRequest(request);
         request.startTime = System.currentTimeMillis();
         // The config value is clamped to 0..5. A config of 8 becomes 5, and -2 becomes 0.
         int configRetries = 0;
         if(this.config != null) {
            configRetries = this.config.getMaxRetryTime();
            if(configRetries > 5) {
               configRetries = 5;
            } else if(configRetries < 0) {
               configRetries = 0;
            }
         }

         // Retries are capped at 5; a negative request value falls back to the config
         int maxRetries = request.maxRetryTime;
         // Only a negative request value uses the config. A request value of 0 means no retries,
         // even when the config allows 3.
         if(maxRetries > 5) {
            maxRetries = 5;
         } else if(maxRetries < 0) {
            maxRetries = configRetries;
         }

         HttpResponse preResponse = this.performRequest(request, maxRetries <= 0);
         if(preResponse != null && preResponse.isSuccess()) {
            return preResponse;
         } else {
            // With maxRetries 3 there are up to four attempts, and only retryIndex 2 runs as the
            // final try.
            for(int retryIndex = 0; retryIndex < maxRetries; ++retryIndex) {
               request.retryTimes = retryIndex + 1;
               this.notifyRetry(request.retryTimes, maxRetries, request, preResponse);
               preResponse = this.performRequest(request, retryIndex == maxRetries - 1);
               if(preResponse != null && preResponse.isSuccess()) {
                  return preResponse;
               }
            }

            // When every attempt fails, the caller gets the response from the last attempt.
            return preResponse;
         }
      }
   }

   /**
    * Entries with empty keys are skipped. For a POST with parameters, the Content-Length set later
    * replaces any header value given here.
    */
   private void applyHeaders(HttpURLConnection httpURLConnection, HttpRequest request) {
      if(request != null) {
         HashMap<String, String> headers = request.getHttpHeaders();
         if(headers != null) {
            if(headers.size() > 0) {
               for(Map.Entry<String, String> headerEntry : headers.entrySet()) {
                  String key = headerEntry.getKey();
                  String value = headerEntry.getValue();
                  if(!TextUtils.isEmpty(key)) {
                     httpURLConnection.setRequestProperty(key, value);
                  }
               }

            }
         }
      }
   }

   /**
    * Precedence is a positive request value, then the config value, then 15000 ms. A request value
    * of 0 with a config of 20000 gives 20000. If both are 0, the result is 15000.
    */
   private void applyTimeouts(HttpURLConnection httpURLConnection, HttpRequest request) {
      if(httpURLConnection != null) {
         int connectTimeout = 15000;
         int readTimeout = 15000;
         if(this.config != null) {
            connectTimeout = this.config.connectTimeout;
            readTimeout = this.config.readTimeout;
         }

         int requestConnectTimeout = connectTimeout;
         if(request != null) {
            requestConnectTimeout = request.connectTimeout;
         }

         if(requestConnectTimeout <= 0) {
            requestConnectTimeout = connectTimeout;
         }

         int requestReadTimeout = readTimeout;
         if(request != null) {
            requestReadTimeout = request.readTimeout;
         }

         if(requestReadTimeout <= 0) {
            requestReadTimeout = readTimeout;
         }

         if(requestConnectTimeout <= 0) {
            requestConnectTimeout = 15000;
         }

         // The local connectTimeout is reused here to hold the final read timeout passed to
         // setReadTimeout.
         connectTimeout = requestReadTimeout;
         if(requestReadTimeout <= 0) {
            connectTimeout = 15000;
         }

         httpURLConnection.setConnectTimeout(requestConnectTimeout);
         httpURLConnection.setReadTimeout(connectTimeout);
      }
   }

   /**
    * Acts only when the request reports HTTPS and the connection really is an HttpsURLConnection.
    * A null custom verifier or socket factory leaves the connection's default in place.
    */
   private static void applySslSettings(HttpURLConnection httpURLConnection, HttpRequest request) {
      if(httpURLConnection != null) {
         if(request != null) {
            if(request.isHttpsRequest()) {
               if(httpURLConnection instanceof HttpsURLConnection) {
                  HttpsURLConnection httpsURLConnection = (HttpsURLConnection)httpURLConnection;
                  HostnameVerifier verifier = request.getCustomHostnameVerifier();
                  if(verifier != null) {
                     httpsURLConnection.setHostnameVerifier(verifier);
                  }

                  SSLSocketFactory socketFactory = request.getCustomSSLSocketFactory();
                  if(socketFactory != null) {
                     httpsURLConnection.setSSLSocketFactory(socketFactory);
                  }

               }
            }
         }
      }
   }

   @Override
   public HttpResponse intercept(HttpRequest request, HttpResponse preResponse) {
      // A null request passes the earlier response through unchanged. Otherwise that response is
      // dropped and the request is run again.
      return request == null?preResponse:this.executeWithRetry(request);
   }
}
