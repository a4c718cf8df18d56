package unnamed;

/**
 * Callback of HttpRequest: status 1 with the body on HTTP 200, 3 on another HTTP status, 2 with
 * the error text when the request failed.
 */
interface ResponseListener extends ProgressListener {

  void onResponse(int status, String body);
}
