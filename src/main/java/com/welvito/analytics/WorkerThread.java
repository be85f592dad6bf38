package com.welvito.analytics;

import android.content.Context;

import com.welvito.agent.MoleculeAgentImpl;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds a trace on the caller's thread, clears the one-shot values, and sends it on one
 * background thread, in order.
 */
public class WorkerThread {
    private static final WorkerThread instance = new WorkerThread();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static WorkerThread getInstance() {
        return instance;
    }

    public void callBasicTrace(Context context, HttpCallManager httpManager) {
        ParameterManager parameterManager = MoleculeAgentImpl.parameterManager;
        Map<String, String> params = parameterManager.getBasicTraceParameter(context);
        parameterManager.clearInstantData();
        String url = httpManager.getLogUrl(context);
        executor.execute(() -> httpManager.post(url, params));
    }
}
