/*
 * Hands Dagger a FileDownloadService from AppModule.provideFileDownloadService, which needs no
 * inputs, so one shared factory object serves every caller.
 */
package com.elritra.app.di;

import com.elritra.app.data.network.FileDownloadService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFileDownloadServiceFactory implements Factory<FileDownloadService> {
  @Override
  public FileDownloadService get() {
    return provideFileDownloadService();
  }

  public static AppModule_ProvideFileDownloadServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FileDownloadService provideFileDownloadService() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFileDownloadService());
  }

  /**
   * The holder class puts off creating the single factory until create() first touches it, and
   * Java class initialization makes that creation happen once.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideFileDownloadServiceFactory INSTANCE = new AppModule_ProvideFileDownloadServiceFactory();
  }
}
