/*
 * Scans the app's dex on a pool thread for classes in the tests package and instantiates each one
 * that extends AbsABTest. It keeps them in a list that is locked on the ABTestManager class. It
 * then snapshots that list and hands each test's experiment layer id to the repository, which
 * fetches data from the server. Separately, init posts to the main looper to move this object's
 * own LifecycleRegistry up to resumed. The posted events do not wait for the scan to finish.
 */
package com.dradenix.abtest

import android.os.Handler
import android.os.Looper
import androidx.collection.SimpleArrayMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dradenix.abtest.data.ABTestDataRepository
import com.dradenix.abtest.internal.AbsABTest
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.log.MJLogger
import com.dradenix.tool.thread.MJPools
import dalvik.system.DexFile
import java.io.IOException

/**
 * AB 实验管理
 */
internal object ABTestManager : LifecycleOwner {

    private val factories = SimpleArrayMap<Class<out AbsABTest<*>>, Any>()

    // 扫描到的 AB 实验
    private val tests = arrayListOf<AbsABTest<*>>()

    /**
     * Created only when a non-empty snapshot is submitted, so this happens on the pool thread.
     */
    private val repository by lazy { ABTestDataRepository() }

    // lifecycle

    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * 扫描所有的 AB 实验，并请求更新
     */
    fun init() {
        MJPools.execute(Runnable {
            // If free storage is low, both the scan and the server request are skipped for this
            // call.
            if (DeviceTool.getFreeStorageRatio() < 0.05f) {
                // 剩余空间小于 5%
                return@Runnable
            }
            val testClasses = scanClassNames("com.dradenix.abtest.tests")
            if (testClasses.isEmpty()) {
                return@Runnable
            }
            val baseClass = AbsABTest::class.java
            for (className in testClasses) {
                try {
                    val testClass = Class.forName(className)
                    // Classes in the package that are not tests are ignored. newInstance needs an
                    // accessible no-arg constructor. Any failure is logged per class, and the loop
                    // goes on with the next name.
                    if (baseClass.isAssignableFrom(testClass)) {
                        val test = testClass.newInstance()
                        if (test is AbsABTest<*>) {
                            synchronized(ABTestManager::class.java) {
                                // ArrayList 在遍历的过程中添加会导致 ConcurrentModificationException ，因此需要加锁
                                tests.add(test)
                            }
                        }
                    }
                } catch (e: Exception) {
                    MJLogger.e("ABTestManager", e)
                }
            }
            // 从服务器中请求 AB 实验数据
            submitTests()
        })
        // 手动触发，不然不会执行
        Handler(Looper.getMainLooper()).post(Runnable {
            // The three events are applied in order, stepping the state through CREATED and
            // STARTED to RESUMED, so observers registered on this owner receive each callback.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        })
    }


    /**
     * 提交 AB 实验名称，请求实验数据
     */
    private fun submitTests() {
        // Copying under the same lock used for adding lets the mapping and request run without
        // holding it.
        val snapshot = synchronized(ABTestManager::class.java) {
            ArrayList(tests)
        }
        submitTestNames(snapshot)
    }

    private fun submitTestNames(testNames : List<AbsABTest<*>>?) {
        if (testNames.isNullOrEmpty()) {
            return
        }
        // Order follows the scan. Two tests with the same layer id produce a repeated entry.
        val nodeNames = testNames.map {
            it.getExperimentLayerId()
        }
        repository.requestTests(nodeNames)
    }


    /**
     * 扫描 Apk，找到包名下的类
     * @param pkgName 包名
     * @return 包名下的类名（不含内部类和 BuildConfig）
     */
    private fun scanClassNames(pkgName: String): List<String> {
        val res = arrayListOf<String>()
        try {
            val appContext = AppDelegate.getAppContext()
            val sourcePath = appContext.packageCodePath
            // Only the classes in the APK at packageCodePath are enumerated.
            val df = DexFile(sourcePath)
            val enumeration = df.entries()
            while (enumeration.hasMoreElements()) {
                val className = enumeration.nextElement() as String
                // The match is a substring test, so subpackages are included too. A name such as
                // "com.dradenix.abtest.tests.FooTest$1" is dropped because of the "$".
                if (className.contains(pkgName)
                        && !className.contains("$")
                        && !className.contains("BuildConfig")){
                    res.add(className)
                }
            }
        } catch (e: IOException) {
            // On an I/O failure, the names collected before the error are returned, possibly none.
            MJLogger.e("ABTestManager", e)
        }
        return res
    }
}
