/*
 * Retrofit calls against absolute URLs given at call time, for a body read as a string or a
 * header-only HEAD request.
 */
package remote;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Url;
import rx.Observable;

public interface FileService {
    @GET()
    Observable<String> fetchUrl(@Url String url);

    @HEAD()
    Observable<Response<Void>> headUrl(@Url String url);
}
