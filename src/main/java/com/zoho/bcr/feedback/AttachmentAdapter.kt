/*
 * Shows each attachment of the list it was given as one row and turns a tap on that row's delete
 * button into a removeAttachment call carrying the row's current position. The adapter only reads
 * items. The listener decides on removal, so it has to change this same list and notify the
 * adapter itself, or the rows go stale.
 */
package com.zoho.bcr.feedback

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.android.cardscanner.databinding.FeedbackAttachmentItemNewBinding

/**
 * The feedback screen's attached images: one feedback_attachment_item_new row each (thumbnail,
 * name, size), whose delete button asks the listener to drop that row.
 */
class AttachmentAdapter(
    private val context: Context,
    private val items: MutableList<ZFeedbackActivity.FeedbackAttachment>
) : RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder>() {

    interface AttachmentListener {
        fun removeAttachment(position: Int)
    }

    private var listener: AttachmentListener? = null

    fun setAttachmentListener(listener: AttachmentListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentHolder =
        AttachmentHolder(FeedbackAttachmentItemNewBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: AttachmentHolder, position: Int) {
        val item = items[position]
        holder.binding.attachmentImage.setImageURI(item.imageUri)
        // The name falls back from the file's name to the URI's last path segment, then to an
        // empty string.
        holder.binding.attachmentFileName.text = item.file?.name ?: item.imageUri?.lastPathSegment ?: ""
        // A missing size is shown as zero bytes.
        holder.binding.attachmentFileSize.text = Formatter.formatShortFileSize(context, item.fileSize ?: 0L)
        holder.binding.deleteAttachmentBtn.setOnClickListener {
            // The position is read when the click happens, not captured at bind time. So after
            // earlier rows are removed, the click still names this row's current index.
            // NO_POSITION, for a row whose place is not known, is ignored.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) listener?.removeAttachment(at)
        }
    }

    class AttachmentHolder(val binding: FeedbackAttachmentItemNewBinding) : RecyclerView.ViewHolder(binding.root)
}
