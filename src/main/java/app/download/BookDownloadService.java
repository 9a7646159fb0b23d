/*
 * Retrofit call for a streamed GET whose full URL is given per call, sending the book GUID as a
 * "bookGuid" header.
 */
package app.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface BookDownloadService {
    @Streaming
    @GET
    Observable<ResponseBody> fetchBook(@Header("bookGuid") String bookGuid, @Url String url);
}
