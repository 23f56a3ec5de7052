/*
 * Shows one card per camera channel, each starting its own live preview and then swapping it for a
 * still frame. initData must run before any card appears: it stores the channel list and the login
 * and connection values, then rebinds every card. On bind, a card plays its channel on a
 * SurfaceView through HikSDKModel. About 1.5 seconds after the preview starts, the card copies the
 * surface into a bitmap and shows that image in its place, or shows the error card if no bitmap
 * can be made. Tapping a card opens the detail screen with the stored connection values.
 */
package codepro.kidsonline.cameraCCTV.netsdk

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import codepro.kidsonline.R
import com.company.HikSDKModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

class CameraHikAdapter : RecyclerView.Adapter<CameraHikAdapter.CameraHikViewHolder>() {
    /**
     * Position i shows channel availableChannel[i], and the item count is this list's size, so an
     * empty list shows no cards.
     */
    private var availableChannel: List<Int> = emptyList()

    private var iLogID = 0
    private var address = ""
    private var port = 0
    private var username = ""
    private var password = ""

    /**
     * Replaces all stored values together, and notifyDataSetChanged rebinds every visible card, so
     * each one starts a fresh preview with the new login id.
     */
    fun initData(
        availableChannel: List<Int>,
        iLogID: Int,
        address: String,
        port: Int,
        username: String,
        password: String,
    ) {
        this.availableChannel = availableChannel
        this.iLogID = iLogID
        this.address = address
        this.port = port
        this.username = username
        this.password = password
        notifyDataSetChanged()
    }

    inner class CameraHikViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvMain: CardView = itemView.findViewById(R.id.cvMain)
        var tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        var cameraSurfaceView: SurfaceView = itemView.findViewById(R.id.cameraSurfaceView)
        var cvError: CardView = itemView.findViewById(R.id.cvError)
        var imvHik: AppCompatImageView = itemView.findViewById(R.id.imvHik)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup, viewType: Int
    ): CameraHikViewHolder {
        val view: View = LayoutInflater.from(
            viewGroup.context
        ).inflate(R.layout.activity_camera_item, viewGroup, false)
        return CameraHikViewHolder(view)
    }

    override fun getItemCount(): Int {
        return availableChannel.size
    }

    override fun onBindViewHolder(holder: CameraHikViewHolder, position: Int) {
        val context = holder.itemView.context
        holder.tvTitle.text = "CAM " + availableChannel[position]
        // A recycled card starts again from its live surface, not the still frame or error of the
        // channel it showed before.
        holder.cameraSurfaceView.visibility = View.VISIBLE
        holder.imvHik.visibility = View.GONE
        holder.cvError.visibility = View.GONE
        // Handler() takes the looper of the calling thread, here the main thread where binding
        // runs, so the preview starts just after this bind returns. A new HikSDKModel is created
        // on each bind.
        Handler().post {
            val hikSDKModel = HikSDKModel()
            hikSDKModel.configView(
                holder.cameraSurfaceView, availableChannel[position], iLogID, false
            )
            hikSDKModel.startSinglePreview {
                // Give the preview time to render before grabbing a still frame from the surface
                Handler(Looper.getMainLooper()).postDelayed({
                    // Skips the capture when the surface has gone within the 1.5 seconds, for
                    // example when the card was scrolled away.
                    if (holder.cameraSurfaceView.holder?.surface?.isValid == true) {
                        // Delivers the capture step on the main thread, where the views below are
                        // changed.
                        Observable.just(true).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(t: Boolean?) {
                                    try {
                                        // Sized to the view's current size, e.g. a 320x180 view
                                        // gives a 320x180 ARGB_8888 bitmap. Bitmap.createBitmap
                                        // needs both sizes above zero, and throws here otherwise.
                                        val bitmap = Bitmap.createBitmap(
                                            holder.cameraSurfaceView.width,
                                            holder.cameraSurfaceView.height,
                                            Bitmap.Config.ARGB_8888
                                        )
                                        // Checked again just before copying, because
                                        // PixelCopy.request throws IllegalArgumentException for a
                                        // surface that is not valid.
                                        if (holder.cameraSurfaceView.holder?.surface?.isValid == true) {
                                            PixelCopy.request(
                                                holder.cameraSurfaceView, bitmap,
                                                { copyResult ->
                                                    if (copyResult == PixelCopy.SUCCESS) {
                                                        // Only a successful copy replaces the live surface
                                                        // with the still image. On any other result the card
                                                        // keeps showing the surface.
                                                        holder.imvHik.setImageBitmap(bitmap)
                                                        holder.imvHik.visibility = View.VISIBLE
                                                        holder.cameraSurfaceView.visibility =
                                                            View.GONE
                                                        holder.cvError.visibility = View.GONE
                                                    }
                                                },
                                                Handler() // Used to specify the thread in which the onPixelCopyFinishedListener will run
                                            )
                                        }
                                    } catch (e: IllegalArgumentException) {
                                        // Reached when the view has zero width or height, or the
                                        // surface became invalid. The error card is shown, and the
                                        // surface's visibility is left as it was.
                                        holder.imvHik.visibility = View.GONE
                                        holder.cvError.visibility = View.VISIBLE
                                    }
                                }
                            })
                    }
                }, 1500)
            }
        }
        // Sends the channel, the title and all values stored by initData, so the detail screen can
        // reuse the session id or log in again with the address and credentials.
        holder.cvMain.setOnClickListener {
            context.startActivity(Intent(context, CameraLivePreviewChannelDetailActivity::class.java).apply {
                putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_TYPE_CAMERA, CameraLivePreviewChannelActivity.TYPE_CAMERA_HIK_VISION)
                putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_CHN, availableChannel[position])
                putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_CAMERA_NAME, holder.tvTitle.text.toString())

                putExtra(
                    CameraLivePreviewChannelDetailActivity.EXTRA_ADDRESS,
                    address
                )
                putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_PORT, port)
                putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_USER_NAME, username)
                putExtra(
                    CameraLivePreviewChannelDetailActivity.EXTRA_PW,
                    password
                )
                putExtra(CameraLivePreviewChannelDetailActivity.EXTRA_ID_LOGIN_HIK, iLogID)
            })
        }
    }
}
