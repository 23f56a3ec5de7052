/*
 * Shows each CameraResponse in listCamera as a row with its username, highlights every row whose
 * isSelected flag is set, and passes the tapped item to callBackChooseAccount. The adapter keeps
 * no selection of its own. It reads isSelected only when a row is bound, so a change to the flags
 * shows only after the rows are bound again.
 */
package codepro.kidsonline.cameraCCTV

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import codepro.kidsonline.R
import codepro.kidsonline.cameraCCTV.model.camera.CameraResponse

class CameraAccountAdapter(
        var listCamera: List<CameraResponse>,
        var callBackChooseAccount: CallBackChooseAccount
) : RecyclerView.Adapter<CameraAccountAdapter.CameraAccountViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CameraAccountViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_account_camera, viewGroup, false)
        return CameraAccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: CameraAccountViewHolder, position: Int) {
        val context = holder.itemView.context
        val info = listCamera[position]

        // The colour is set in both branches, so a recycled row never keeps the highlight of the
        // item it showed before.
        if (info.isSelected)
            holder.lnMain.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAcceptedLight))
        else
            holder.lnMain.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        holder.tvTitle.text = info.username

        // The listener captures this bind's item; a recycled holder gets a new listener when it is
        // bound to another position.
        holder.lnMain.setOnClickListener {
            callBackChooseAccount.callback(info)
        }
    }

    override fun getItemCount(): Int {
        return listCamera.size
    }

    inner class CameraAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, not on every bind.
         */
        var lnMain: LinearLayoutCompat = itemView.findViewById(R.id.lnMain)
        var tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
    }

}
