package com.dorsario.social.base.utils;

/**
 * What ImageDownloader fetches: an http(s) URL or a local path, and the size limit in M (0 or
 * less: no limit).
 */
public class DownloadParams {
  public String downloadUrl;
  public double imageSize;
}
