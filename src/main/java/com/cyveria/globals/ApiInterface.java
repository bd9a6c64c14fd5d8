/*
 * Declares one GET on search.php, passing the key as a query parameter and reading back a
 * StrResult list.
 */
package com.cyveria.globals;

import com.cyveria.classes.StrResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("search.php")
    Call<List<StrResult>> getSearchResults(@Query("key") String key);
}
