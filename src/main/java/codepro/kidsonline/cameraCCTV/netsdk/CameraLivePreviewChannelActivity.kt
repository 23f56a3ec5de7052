/*
 * Lists the live camera channels that a backend account allows and shows their previews. onCreate
 * starts both camera SDKs, reads the ids and credentials from the intent, and subscribes the
 * camera request into cameraResource, whose observer sends each result to onGetCameraSuccess or
 * onGetCameraError. The first successful response picks an account, either directly or through a
 * dialog, and copies its connection fields. handlePlayCamera then looks at the account's status
 * and may lead, through handleLoginCamera, to the TYPE_CAMERA_DA_HUA login path (an AsyncTask) or
 * the HikSDKModel path. A five-minute timer repeats the request, and each later response only
 * checks that the chosen account is still listed.
 */
package codepro.kidsonline.cameraCCTV.netsdk

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import codepro.kidsonline.R
import codepro.kidsonline.cameraCCTV.ConfigAccountCameraDialog
import codepro.kidsonline.cameraCCTV.data.Factory
import codepro.kidsonline.cameraCCTV.helper.Resource
import codepro.kidsonline.cameraCCTV.helper.data
import codepro.kidsonline.cameraCCTV.helper.isError
import codepro.kidsonline.cameraCCTV.helper.isLoading
import codepro.kidsonline.cameraCCTV.helper.isSuccess
import codepro.kidsonline.cameraCCTV.helper.rxWithNetworkCheck
import codepro.kidsonline.cameraCCTV.livedata.ResourceData
import codepro.kidsonline.cameraCCTV.livedata.subscribeToResource
import codepro.kidsonline.cameraCCTV.model.camera.CameraDataResponse
import codepro.kidsonline.cameraCCTV.model.camera.CameraResponse
import codepro.kidsonline.cameraCCTV.netsdk.common.NetSDKLib
import codepro.kidsonline.cameraCCTV.netsdk.module.CameraLoginModule
import codepro.kidsonline.cameraCCTV.netsdk.module.LivePreviewChannelModule
import codepro.kidsonline.cameraCCTV.widget.NoDataTextView

import com.company.HikSDKModel

import es.dmoral.toasty.Toasty

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo

class CameraLivePreviewChannelActivity : AppCompatActivity() {

    internal lateinit var channelModule: LivePreviewChannelModule
    internal lateinit var lnCamera: LinearLayoutCompat
    private lateinit var ntCamera: NestedScrollView
    private lateinit var tvNoData: NoDataTextView
    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerViewHik: RecyclerView
    private lateinit var ivBack: AppCompatImageView
    /**
     * Both the first request and every refresh publish into this holder, and setupViewModel
     * registers its only observer.
     */
    val cameraResource = ResourceData<CameraDataResponse>()
    /**
     * Holds every request subscription so that onDestroy can drop them together.
     */
    private val compositeDisposable = CompositeDisposable()
    private var classId: Int = 0
    private var schoolId: Int = 0
    private var studentId: Int = 0
    /**
     * Defaults to 1 when the extra is missing, and initViews passes gender == 1 to tvNoData.init.
     */
    private var gender: Int = 1
    private var cameraHikAdapter: CameraHikAdapter? = null
    /**
     * Created only for CAMERA_STATUS_PREPARE_TO_CLOSE accounts; it closes the screen when it runs
     * out.
     */
    private var countDownTimerCloseCamera: CountDownTimer? = null
    /**
     * Always holds the newest refresh timer, because callEvery replaces it on each cycle;
     * onDestroy cancels that one.
     */
    private var countDownTimerCallApi: CountDownTimer? = null
    /**
     * The ids and base URL come from the intent in initData and are reused for every refresh
     * request.
     */
    private var baseUrl = ""
    private var accessToken = ""
    /**
     * These connection fields are copied from the chosen CameraResponse before handlePlayCamera
     * runs. They are read later by LoginDahua.doInBackground, loginCameraHik and the Hik adapter.
     */
    private var address = ""
    private var username = ""
    private var password = ""
    private var port = 0
    private var typeCamera = TYPE_CAMERA_DA_HUA
    /**
     * 5 × 60 × 1000 = 300000 ms, used as both the duration and the tick interval of the refresh
     * timer.
     */
    private val fiveMinutes = 300000L
    /**
     * Stays empty until an account is chosen, and onGetCameraSuccess uses size 0 to tell the first
     * response from refreshes.
     */
    private var listCamera = ArrayList<CameraResponse>()

    private var loginDaHuaModule: CameraLoginModule? = null
    private var hikSDKModel: HikSDKModel? = null


    companion object {
        /**
         * Compared against CameraResponse.cameraStatus in handlePlayCamera.
         */
        const val CAMERA_STATUS_WORKING = 1
        const val CAMERA_STATUS_PREPARE_TO_CLOSE = 2
        const val CAMERA_STATUS_CLOSE = 3
        const val EXTRA_BASE_URL = "EXTRA_BASE_URL"
        const val EXTRA_ACCESS_TOKEN = "EXTRA_ACCESS_TOKEN"
        const val EXTRA_SCHOOL_ID = "EXTRA_SCHOOL_ID"
        const val EXTRA_STUDENT_ID = "EXTRA_STUDENT_ID"
        const val EXTRA_CLASS_ID = "EXTRA_CLASS_ID"
        const val EXTRA_GENDER = "EXTRA_GENDER"
        /**
         * Compared against CameraResponse.cameraType, and also sent to the detail screen as
         * EXTRA_TYPE_CAMERA.
         */
        const val TYPE_CAMERA_DA_HUA = 1
        const val TYPE_CAMERA_HIK_VISION = 2
    }

    /**
     * Order matters here: initData must fill the ids, the URL and gender before initViews reads
     * gender and before the first request uses the ids. The observer is also registered before
     * that request is subscribed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCameraDaHua()
        initCameraHik()
        setContentView(R.layout.activity_camera_list)
        initData()
        initViews()
        setupViewModel()
        getCameraDetail(baseUrl, accessToken, schoolId, studentId, classId)
            .subscribeToResource(cameraResource).addTo(compositeDisposable)
        // Starts the repeating refresh only after the first request has been issued.
        callEvery()
    }

    private fun initViews() {
        progressBar = findViewById(R.id.progress)
        tvNoData = findViewById(R.id.tvNoData)
        lnCamera = findViewById(R.id.lnCamera)
        ntCamera = findViewById(R.id.ntCamera)
        ivBack = findViewById(R.id.ivBack)
        recyclerViewHik = findViewById(R.id.recyclerViewHik)

        tvNoData.init(gender == 1)
        ivBack.setOnClickListener {
            finish()
        }
    }

    private fun initData() {
        baseUrl = intent.getStringExtra(EXTRA_BASE_URL).orEmpty()
        accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN).orEmpty()
        schoolId = intent.getIntExtra(EXTRA_SCHOOL_ID, 0)
        studentId = intent.getIntExtra(EXTRA_STUDENT_ID, 0)
        classId = intent.getIntExtra(EXTRA_CLASS_ID, 0)
        gender = intent.getIntExtra(EXTRA_GENDER, 1)
    }

    private fun setupViewModel() {
        cameraResource.observe {
            handleResult(
                it,
                { onGetCameraSuccess(it.cameras.orEmpty()) }
            ) {
                onGetCameraError()
            }
        }
    }

    /**
     * Posting to the view lets callers on any thread use this, and the change is applied on the UI
     * thread.
     */
    fun showProgress() {
        progressBar.post {
            progressBar.visibility = View.VISIBLE
        }
    }

    fun hideProgress() {
        progressBar.post {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Only one branch runs for each emission, and a resource that matches none of the three states
     * changes nothing.
     */
    private fun <T> handleResult(
        resource: Resource<T>,
        onSuccess: (T) -> Unit,
        onError: () -> Unit
    ) {
        when {
            resource.isLoading() -> {
                showProgress()
            }
            resource.isSuccess() -> {
                hideProgress()
                onSuccess(resource.data())
            }
            resource.isError() -> {
                hideProgress()
                onError()
            }
        }
    }

    /**
     * Returns a Single that does nothing until subscribed, so each call to subscribeToResource
     * starts a new network request.
     */
    private fun getCameraDetail(
        baseUrl: String,
        accessToken: String,
        schoolId: Int,
        studentId: Int,
        classId: Int
    ): Single<CameraDataResponse> {
        return rxWithNetworkCheck {
            Factory.getInstance(baseUrl, accessToken).getCamera(schoolId, studentId, classId)
        }
    }

    override fun onDestroy() {
        // Clearing the subscriptions first keeps a late response from reaching the observer while
        // the screen is being torn down.
        compositeDisposable.clear()
        hikSDKModel?.onDestroy()
        // Cancelling both timers stops the refresh loop and keeps the close timer from calling
        // finish again.
        countDownTimerCallApi?.cancel()
        countDownTimerCloseCamera?.cancel()
        loginDaHuaModule?.logout()
        super.onDestroy()
    }

    /**
     * The Hik model gets the same bundle so it can save and restore its own state alongside the
     * activity's.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        hikSDKModel?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        hikSDKModel?.onRestoreInstanceState(savedInstanceState)
    }

    //============================ HANDLE CAMERA HIK VISION ==================================//
    private fun initCameraHik() {
        hikSDKModel = HikSDKModel()
    }

    //============================ HANDLE CAMERA DA HUA ======================================//
    private fun initCameraDaHua() {
        // init runs on a new thread, and the calls below continue without waiting for it to
        // finish.
        Thread { NetSDKLib.getInstance().init() }.start()
        NetSDKLib.getInstance().TestopenLog()
        loginDaHuaModule = CameraLoginModule()
    }

    @SuppressLint("StaticFieldLeak")
    private inner class LoginDahua : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg p0: String?): Boolean {
            // Returns false when no login module exists, and that leads to the error toast.
            return loginDaHuaModule?.login(address, port, username, password) ?: false
        }

        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        /**
         * On success it passes the channel count and the login handle; a missing deviceInfo gives
         * 0 channels, so only the no-data view shows.
         */
        override fun onPostExecute(status: Boolean) {
            // A screen left while logging in logs the session out and shows nothing.
            if (isDestroyed) {
                loginDaHuaModule?.logout()
                return
            }
            if (status) {
                handleListCameraDaHua(
                    loginDaHuaModule?.deviceInfo?.nChanNum ?: 0,
                    loginDaHuaModule?.loginHandle ?: 0L
                )
            } else {
                Toasty.error(
                    applicationContext,
                    CameraLoginModule.getErrorCode(resources, loginDaHuaModule?.errorCode() ?: 0)
                ).show()
            }
            hideProgress()
        }
    }

    private fun loginCameraDaHua() {
        LoginDahua().execute()
    }

    private fun loginCameraHik() {
        // The callback delivers a success flag, a login id and the list of available channel
        // numbers.
        hikSDKModel?.getSizeCamera(address, port, username, password) { isCallSuccess, iLogID, availableChannels ->
            handleListCameraHik(isCallSuccess, iLogID, availableChannels)
        }
    }

    @SuppressLint("InflateParams")
    private fun handleListCameraDaHua(channel: Int, loginHandle: Long) {
        channelModule = LivePreviewChannelModule(this)
        // Removes the cards from any earlier login before building new ones.
        lnCamera.removeAllViews()
        if (channel == 0) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
            showProgress()
            // Number of channels that have reported back from playChannel
            var countChannelDone = 0
            for (i in 0 until channel) {
                val view =
                    LayoutInflater.from(this).inflate(R.layout.activity_camera_item, lnCamera, false)
                val cvMain: CardView = view.findViewById(R.id.cvMain)
                val tvTitle: AppCompatTextView = view.findViewById(R.id.tvTitle)
                val playSurface: SurfaceView = view.findViewById(R.id.cameraSurfaceView)
                playSurface.holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {}

                    override fun surfaceChanged(
                        holder: SurfaceHolder,
                        format: Int,
                        width: Int,
                        height: Int
                    ) {}

                    override fun surfaceDestroyed(holder: SurfaceHolder) {}
                })
                val cvError: CardView = view.findViewById(R.id.cvError)
                // The detail screen receives the channel index and the login handle, so it reuses
                // this session instead of logging in again.
                cvMain.setOnClickListener {
                    startActivity(Intent(this, CameraLivePreviewChannelDetailActivity::class.java).apply {
                        putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_TYPE_CAMERA, TYPE_CAMERA_DA_HUA)
                        putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_CHN, i)
                        // The title is read when the card is tapped, after the callback has set it
                        // to "Camera n".
                        putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_CAMERA_NAME, tvTitle.text.toString())
                        putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_ID_LOGIN_DAHUA, loginHandle)
                    })
                }
                // Each channel plays through its own module instance.
                val module = LivePreviewChannelModule(this)
                module.playChannel(
                    i,
                    playSurface,
                    false,
                    loginHandle
                ) { isSuccess, _ ->
                    runOnUiThread {
                        // The count only changes inside runOnUiThread, so every callback updates
                        // it on the same thread.
                        countChannelDone++
                        tvTitle.text = "Camera ${i + 1}"
                        // A non-zero value counts as success and shows the surface; zero shows the
                        // error card instead.
                        if (isSuccess != 0L) {
                            cvError.visibility = View.GONE
                            playSurface.visibility = View.VISIBLE
                        } else {
                            cvError.visibility = View.VISIBLE
                            playSurface.visibility = View.GONE
                        }
                        lnCamera.addView(view)
                        // Only the last callback to arrive, whichever channel it belongs to,
                        // finishes the loading state.
                        if (countChannelDone == channel) {
                            onDahuaRequestDone()
                        }
                    }
                }
            }
        }
    }

    fun onDahuaRequestDone() {
        Log.d("MinhDK", "onDahuaRequestDone() called")
        runOnUiThread {
            lnCamera.requestLayout()
            hideProgress()
        }
    }

    /**
     * The no-data view shows only when the call failed and the list is also empty. A failed call
     * that still returned channels, or a successful call with none, goes on to the adapter.
     */
    private fun handleListCameraHik(isCallSuccess: Boolean, iLogID: Int, availableChannels: List<Int>) {
        if (!isCallSuccess && availableChannels.isEmpty()) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
            cameraHikAdapter = CameraHikAdapter()
            recyclerViewHik.adapter = cameraHikAdapter
            recyclerViewHik.setHasFixedSize(true)
            // Sets the cache to the channel count, so every item view stays cached instead of
            // being rebound when it scrolls off the screen.
            recyclerViewHik.setItemViewCacheSize(availableChannels.size)
            recyclerViewHik.layoutManager = LinearLayoutManager(this)
            cameraHikAdapter?.initData(availableChannels, iLogID, address, port, username, password)
        }
        hideProgress()
    }

    private fun handleLoginCamera(cameraResponseData: CameraResponse) {
        // Runs 100 ms later on the main looper. A cameraType that matches neither constant still
        // updates typeCamera but starts no login.
        Handler(Looper.getMainLooper()).postDelayed({
            // A screen left in the meantime logs into nothing.
            if (isDestroyed) return@postDelayed
            typeCamera = cameraResponseData.cameraType
            when (typeCamera) {
                TYPE_CAMERA_DA_HUA -> {
                    ntCamera.visibility = View.VISIBLE
                    recyclerViewHik.visibility = View.GONE
                    loginCameraDaHua()
                }
                TYPE_CAMERA_HIK_VISION -> {
                    ntCamera.visibility = View.GONE
                    recyclerViewHik.visibility = View.VISIBLE
                    loginCameraHik()
                }
            }
        }, 100)
    }

    /**
     * An empty list closes the screen. On the first response, a single account is used at once and
     * several open a chooser. A later response only checks that the selected account is still
     * present, and does not call handlePlayCamera again.
     */
    fun onGetCameraSuccess(items: List<CameraResponse>) {
        hideProgress()
        if (items.isEmpty()) {
            Toasty.error(
                applicationContext,
                getString(R.string.camera_api_close)
            ).show()
            finish()
        } else {
            if (listCamera.size == 0) {
                if (items.size == 1) {
                    // Marking the account selected lets getCameraSelect find it when the refreshes
                    // arrive.
                    items[0].isSelected = true
                    val cameraResponse = items[0]
                    // Concatenating with "" turns a null address, username or password into the
                    // text "null", not an empty string.
                    address = "" + cameraResponse.address
                    // A null port becomes 0.
                    port = cameraResponse.port ?: 0
                    username = "" + cameraResponse.username
                    password = "" + cameraResponse.password
                    listCamera.clear()
                    listCamera.addAll(items)
                    handlePlayCamera(cameraResponse)
                } else {
                    // listCamera stays empty until the user picks an account, so a refresh that
                    // arrives before then opens the chooser again.
                    showDialogChooseAccount(items)
                }
            } else {
                val selectCamera = getCameraSelect()
                val containsSelect =
                    if (selectCamera == null) false else isCheckAccountHasInList(items, selectCamera)
                // isCheckAccountHasInList has already shown its toast and closed the screen.
                if (!containsSelect && !isFinishing) {
                    Toasty.error(
                        applicationContext,
                        getString(R.string.camera_api_close)
                    ).show()
                    finish()
                }
            }
        }
    }

    private fun showDialogChooseAccount(data: List<CameraResponse>) {
        // The callback gets the list to keep and the chosen account, and the chosen account's
        // fields become the connection fields.
        val configAccountCameraDialog = ConfigAccountCameraDialog(data) { list, cameraResponse ->
            showProgress()
            address = "" + cameraResponse.address
            port = cameraResponse.port ?: 0
            username = "" + cameraResponse.username
            password = "" + cameraResponse.password
            listCamera.clear()
            listCamera.addAll(list)
            handlePlayCamera(cameraResponse)
        }
        configAccountCameraDialog.show(supportFragmentManager, ConfigAccountCameraDialog.TAG)
    }

    /**
     * Matches on username and address only, ignoring port and password. When nothing matches, it
     * shows the toast and calls finish itself before returning false.
     */
    private fun isCheckAccountHasInList(
        cameraData: List<CameraResponse>,
        data: CameraResponse
    ): Boolean {
        var isCheck = false
        for (i in cameraData.indices) {
            // These nullable comparisons treat two null usernames, or two null addresses, as
            // equal.
            if (cameraData[i].username.equals(data.username) && cameraData[i].address.equals(data.address)) {
                isCheck = true
            }
        }

        if (!isCheck) {
            Toasty.error(
                applicationContext,
                "Camera đang bị đóng! Vui lòng thử lại sau."
            ).show()
            finish()
        }

        return isCheck
    }

    /**
     * Scans the whole list, so if several accounts are marked selected, the last one wins.
     */
    private fun getCameraSelect(): CameraResponse? {
        var itemSelect: CameraResponse? = null
        for (i in listCamera.indices) {
            if (listCamera[i].isSelected) {
                itemSelect = listCamera[i]
            }
        }

        return itemSelect
    }

    /**
     * Any status other than the three constants does nothing.
     */
    private fun handlePlayCamera(cameraResponse: CameraResponse) {
        when (cameraResponse.cameraStatus) {
            CAMERA_STATUS_WORKING -> {
                handleLoginCamera(cameraResponse)
            }
            // The login still goes ahead, and the screen closes after countDown seconds; for
            // example, countDown = 30 gives a 30000 ms timer. The interval equals the duration, so
            // onFinish is the only callback that matters.
            CAMERA_STATUS_PREPARE_TO_CLOSE -> {
                handleLoginCamera(cameraResponse)
                val millisInFuture = cameraResponse.countDown * 1000L
                val countDownInterval = cameraResponse.countDown * 1000L
                countDownTimerCloseCamera =
                    object : CountDownTimer(millisInFuture, countDownInterval) {
                        override fun onTick(millisUntilFinished: Long) {}

                        override fun onFinish() {
                            Toasty.error(
                                applicationContext,
                                getString(R.string.camera_api_close)
                            ).show()
                            finish()
                        }
                    }.start()
            }
            CAMERA_STATUS_CLOSE -> {
                Toasty.error(
                    applicationContext,
                    getString(R.string.camera_api_close)
                ).show()
                finish()
            }
        }
    }

    /**
     * A single-shot timer re-arms itself from onFinish. This gives a request every five minutes
     * until onDestroy cancels the newest timer.
     */
    private fun callEvery() {
        countDownTimerCallApi = object : CountDownTimer(fiveMinutes, fiveMinutes) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                getCameraDetail(baseUrl, accessToken, schoolId, studentId, classId)
                    .subscribeToResource(cameraResource).addTo(compositeDisposable)
                callEvery()
            }
        }.start()
    }

    /**
     * Leaves the screen open with the no-data view showing; the next refresh may still succeed.
     */
    private fun onGetCameraError() {
        hideProgress()
        tvNoData.visibility = View.VISIBLE
        Toasty.error(applicationContext, "Không tìm thấy camera.").show()
    }


}
