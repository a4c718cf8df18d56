/*
 * Reports progress as done units out of total; ResponseListener extends it.
 */
package unnamed;

interface ProgressListener {

  void onProgress(int done, int total);
}
