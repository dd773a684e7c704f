/*
 * Shows a bottom sheet that lists the security_questions string array, minus those passed in the
 * selectedQuestions argument, and lets the user tick one. The inner adapter writes the tapped
 * question into the fragment's mCurrentQuestion and rebinds every row, so only that row shows the
 * tick. The done button dismisses the sheet, and onDismiss hands the dialog to the listener given
 * at construction, whose owner can then read mCurrentQuestion.
 */
package com.zoho.bcr.applock.securityqeustions

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.BottomsheetSecurityQuestionsBinding
import com.zoho.android.cardscanner.databinding.SecurityQuestionItemBinding
import com.zoho.bcr.applock.AppLockInterface
import com.zoho.bcr.widget.BCRTextView
import java.util.Objects
import unnamed.CoroutineErrors

class SecurityQuestionBottomsheet(private val mContext: Context, private val dismissListener: DialogInterface.OnDismissListener) : BaseBottomSheetDialogFragment() {
    private var mAppLockInterface: AppLockInterface? = null
    private lateinit var mBinding: BottomsheetSecurityQuestionsBinding
    /**
     * Text of the ticked question. It is seeded from the currentQuestion argument and replaced on
     * each tap, and it is public so the code behind the dismiss listener can read the choice.
     */
    var mCurrentQuestion: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Otherwise the failure is only reported, mAppLockInterface stays null and attaching goes
        // on.
        if (activity is AppLockInterface) {
            mAppLockInterface = activity as AppLockInterface
        } else {
            CoroutineErrors.report("Must implement AppLockInterface")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = BottomsheetSecurityQuestionsBinding.inflate(inflater)

        return mBinding.root
    }

    /**
     * Runs for any dismissal, whether by the done button or by the user closing the sheet, so the
     * listener sees the final mCurrentQuestion.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val questionsList: ArrayList<String> = ArrayList()
        val otherQuestions = arguments?.getStringArrayList("selectedQuestions")
        val questionSelected = arguments?.getString("currentQuestion")
        // A missing or empty argument leaves mCurrentQuestion unchanged.
        if (!questionSelected.isNullOrEmpty()) {
            mCurrentQuestion = questionSelected
        }

        val securityQuestions = ArrayList(listOf(*resources.getStringArray(R.array.security_questions)))

        // Keeps the resource order and drops questions listed in selectedQuestions: with resources
        // A, B, C and selectedQuestions B, the list is A, C. If the argument is absent, the list
        // stays empty.
        if (otherQuestions != null) {
            for (question in securityQuestions) {
                if (!otherQuestions.contains(question)) {
                    questionsList.add(question)
                }
            }
        }

        val securityQuestionAdapter = SecurityQuestionAdapter(questionsList)

        val linearLayoutManager = LinearLayoutManager(activity)

        mBinding.securityQuestionsList.layoutManager = linearLayoutManager
        mBinding.securityQuestionsList.adapter = securityQuestionAdapter
        mBinding.securityQuestionsList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        mBinding.doneBtn.setOnClickListener { dismissSheet(this@SecurityQuestionBottomsheet, it) }
    }

    inner class SecurityQuestionAdapter(private var securityQuestionsList: ArrayList<String>) : RecyclerView.Adapter<SecurityQuestionAdapter.SecurityQuestionViewHolder>() {

        fun onSelectSecurityQuestion(question: String) {
            mCurrentQuestion = question
            // Rebinds all rows, so the previous tick is hidden and the new one shown, which keeps
            // the selection to a single row.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = securityQuestionsList.size

        override fun onBindViewHolder(holder: SecurityQuestionViewHolder, position: Int) {
            holder.mQuestion.text = securityQuestionsList[position]
            // The tick follows plain text equality, so a current question that was filtered out
            // ticks no row.
            if (securityQuestionsList[position] == mCurrentQuestion) {
                holder.mTickIcon.visibility = View.VISIBLE
            } else {
                holder.mTickIcon.visibility = View.GONE
            }
            // Set on every bind. The click reads the holder's current text instead of a captured
            // position, so a recycled row reports the question it now shows.
            holder.mQuestion.setOnClickListener { onQuestionClicked(holder) }
        }

        private fun onQuestionClicked(holder: SecurityQuestionViewHolder) {
            onSelectSecurityQuestion(holder.mQuestion.text.toString())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecurityQuestionViewHolder {
            val viewBinding: SecurityQuestionItemBinding = SecurityQuestionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply { Objects.requireNonNull(this) }
            return SecurityQuestionViewHolder(viewBinding)
        }

        inner class SecurityQuestionViewHolder(binding: SecurityQuestionItemBinding) : RecyclerView.ViewHolder(binding.root) {
            internal val mQuestion: BCRTextView = binding.questionText
            internal val mTickIcon: ImageView = binding.tickIcon
        }
    }


    companion object {
        /**
         * Closing the sheet this way also runs onDismiss and therefore the dismissListener.
         */
        fun dismissSheet(bottomsheet: SecurityQuestionBottomsheet, view: View) {
            bottomsheet.dismiss()
        }
    }
}
