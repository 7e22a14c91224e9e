/*
 * Application start-up and shutdown. onCreate sets up the crash handler, the IM session presenter
 * and app setup, creates three directories, starts push, builds the seven managers that the
 * getters hand out, and then silences logging. onTerminate releases the lifecycle and destroys
 * each manager that exists. When the exception catcher reports a saved crash log, the log is
 * uploaded and the process exits whether the upload succeeds or fails. MultiDex is installed in
 * attachBaseContext, before onCreate runs.
 */
package com.zenvavex.base;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.LogLevel;
import com.tencent.openqq.IMBaseApplication;
import com.ralvarex.exception.ExceptionCatcher;
import com.zenvavex.base.api.CrashLogService;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.common.AppCrashHandler;
import com.zenvavex.base.common.AppLifecycle;
import com.zenvavex.base.common.AppPathConfig;
import com.zenvavex.base.common.AppSetup;
import com.zenvavex.base.manager.config.ConfigManager;
import com.zenvavex.base.manager.data.DataManager;
import com.zenvavex.base.manager.service.ServiceManager;
import com.zenvavex.base.manager.store.StoreManager;
import com.zenvavex.base.manager.sync.CacheManager;
import com.zenvavex.base.manager.sync.SyncManager;
import com.zenvavex.base.manager.task.TaskManager;
import com.zenvavex.base.qavsdk.presenter.SessionPresenter;

import java.io.File;

import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

public class BaseApplication extends IMBaseApplication implements ExceptionCatcher.OnCrashListener {


    protected SessionPresenter sessionPresenter = null;

    private AppCrashHandler crashHandler = new AppCrashHandler();
    private ServiceManager serviceManager;
    private DataManager dataManager;
    private StoreManager  storeManager;
    private SyncManager syncManager;
    private CacheManager cacheManager;
    private TaskManager taskManager;
    private ConfigManager configManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is initialized before every other start-up step.
        crashHandler.init(this);
        sessionPresenter = SessionPresenter.getInstance();
        sessionPresenter.init(this);

        AppSetup.init(this);

        // Each directory is created only when absent; mkdirs also creates missing parents, and its
        // return value is ignored.
        File rootDir = new File(AppPathConfig.ROOT_PATH);
        if(!rootDir.exists()) {
            rootDir.mkdirs();// 创建父类文件夹
        }

        // Camera folder on shared external storage, unlike the IM folder below, which lives in
        // app-private files.
        File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
        if(!cameraDir.exists()) {
            cameraDir.mkdirs();
        }

        File imDir = new File(this.getFilesDir()+"/IM_Files/");
        if(!imDir.exists()) imDir.mkdirs();


        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);


        configureDebug(false);
        // Managers are built after the directory and push set-up; until this call, every manager
        // getter returns null.
        initManagers();

        // LogLevel.NONE suppresses orhanobut Logger output app-wide, including the Logger calls in
        // the chat screen.
        com.orhanobut.logger.Logger.init().logLevel(LogLevel.NONE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Managers are destroyed in the order they were created, each behind a null check in case
        // initManagers never ran.
        AppLifecycle.getInstance(this).release();

        if(this.dataManager != null){
            this.dataManager.destroy();
        }

        if(this.serviceManager != null){
            this.serviceManager.destroy();
        }

        if(this.storeManager != null){
            this.storeManager.destroy();
        }

        if (this.syncManager != null){
            this.syncManager.destroy();
        }

        if(this.cacheManager != null){
            this.cacheManager.destroy();
        }

        if (this.taskManager != null){
            this.taskManager.destroy();
        }
        if(this.configManager != null){
            this.configManager.destroy();
        }
    }


    private void configureDebug(boolean isDebug){

    }

    public SessionPresenter getSessionPresenter() {
        return sessionPresenter;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public StoreManager getStoreManager() {
        return storeManager;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Each manager is constructed and initialized at once, in a fixed order: data, service, store,
     * sync, cache, task, config.
     */
    private void initManagers() {

        this.dataManager = new DataManager();
        this.dataManager.init();

        this.serviceManager = new ServiceManager();
        this.serviceManager.init();

        this.storeManager = new StoreManager();
        this.storeManager.init();

        this.syncManager = new SyncManager();
        this.syncManager.init();

        this.cacheManager = new CacheManager();
        this.cacheManager.init();

        this.taskManager = new TaskManager();
        this.taskManager.init();

        this.configManager = new ConfigManager();
        this.configManager.init();
    }

    @Override
    public void onCrashLogSaved(File  crashFile) {
        // The upload runs on a new thread; both the success and error handlers call
        // System.exit(-1), so the app ends once the upload finishes either way.
        RestAdapter  crashUploadRetrofit =  ApiClient.getRestAdapter();
        CrashLogService crashUploadService = crashUploadRetrofit.create(CrashLogService.class);
        TypedFile typedFile = new TypedFile("text/html",crashFile);
        crashUploadService.upload(typedFile).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(BaseApplication::exitApp, BaseApplication::exitOnError);
    }

    /**
     * The response is ignored; the exit status is -1 whatever the server returned.
     */
    static void exitApp(String response){
        System.exit(-1);
    }

    static void exitOnError(Throwable throwable){
        System.exit(-1);
    }

    @Override
    public void onCrashMessage(String message) {

    }
}
