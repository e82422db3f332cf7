/*
 * Sends a download request to one of its owner's two executors, chosen by whether the disc cache
 * already has a file for the request's URI: a miss goes to primaryExecutor, a hit to
 * secondaryExecutor.
 */
package app.ui;

final class CacheCheckTask implements Runnable
{
    private DownloadRequest request;
    private RequestManager owner;

    CacheCheckTask(RequestManager owner, DownloadRequest request)
    {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run()
    {
        boolean cacheMiss = !owner.config.discCache.getFile(this.request.uri).exists();
        this.owner.refreshExecutors();

        if(cacheMiss)
        {
            owner.primaryExecutor.execute(this.request);
        }
        else
        {
            owner.secondaryExecutor.execute(this.request);
        }

    }
}
