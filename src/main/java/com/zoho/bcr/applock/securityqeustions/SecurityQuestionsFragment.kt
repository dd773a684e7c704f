/*
 * Runs the app-lock security question screen in one of three modes set by the actionType argument.
 * In modes 1041 and 1042 the user picks and answers three questions; in mode 1043 the user must
 * answer two of the stored questions before a passcode reset. In the two setup modes, each press
 * of the next button or the keyboard's next action goes through validateAnswer. That method stores
 * the plain question and answer for the current step, pushes the question onto selectedQuestions
 * and moves on, while a back press undoes one step. After the third answer, the answers are
 * lowercased, hashed with one fresh salt and written to AppLockPreferences; in mode 1041 the
 * passcode from the arguments is saved as well.
 */
package com.zoho.bcr.applock.securityqeustions

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.FragmentSecurityQuestionsBinding
import com.zoho.bcr.applock.AppLockInterface
import com.zoho.bcr.applock.AppLockPreferences
import com.zoho.bcr.applock.AppLockService
import com.zoho.bcr.applock.EncryptionUtils
import com.zoho.bcr.applock.PasswordUtils
import com.zoho.bcr.applock.ZAnimationUtils
import com.zoho.bcr.helpers.Passcode

import java.util.ArrayList
import java.util.Locale
import java.util.Objects
import java.util.Stack

import kotlin.random.Random

import unnamed.CoroutineErrors

@Suppress("NAME_SHADOWING", "DEPRECATION")
class SecurityQuestionsFragment : Fragment(), View.OnClickListener, DialogInterface.OnDismissListener {

    private lateinit var mBinding: FragmentSecurityQuestionsBinding
    /**
     * Set only in onAttach, so every call on it is null-safe and does nothing if the host did not
     * implement the interface.
     */
    private var mAppLockInterface // communication interface used to communicate to the hosting activity
            : AppLockInterface? = null

    private var appLockPreferences: AppLockPreferences? = null
    /**
     * Fetches the AppLockPreferences instance on first use and caches it; it calls requireContext,
     * so it must only be read while the fragment is attached.
     */
    private val appLockPrefs: AppLockPreferences
        get() {
            if (appLockPreferences == null) appLockPreferences = AppLockPreferences.getInstance(requireContext())
            return appLockPreferences!!
        }

    /**
     * Passcode parcelled in the "passcodeObject" argument; only mode 1041 reaches savePasscode,
     * which stores it after the questions are saved.
     */
    private var code: Passcode? = null
    private var actionType = 0

    /**
     * Step of the setup flow, from 1 to 3; it stays at 1 in mode 1043, where
     * verificationQuestionNumber is used instead.
     */
    private var currentQuestionNumber = 1
    /**
     * Which stored question (1 to 3) is on screen in mode 1043; 0 means none has been picked yet,
     * so the first random pick may be any of the three.
     */
    private var verificationQuestionNumber = 0

    /**
     * Counts wrong verification answers over the whole screen and is never reset by a correct
     * answer, so four wrong, one right and one more wrong ends the flow at the fifth miss.
     */
    private var incorrectAttempts = 0

    private var securityQuestions: ArrayList<String> = ArrayList()

    private var mSecurityQuestion1: String? = null
    private var mSecurityAnswer1: String? = null
    private var mSecurityQuestion2: String? = null
    private var mSecurityAnswer2: String? = null
    private var mSecurityQuestion3: String? = null
    private var mSecurityAnswer3: String? = null

    /**
     * Questions already chosen for earlier steps; in the setup flow its size is always
     * currentQuestionNumber minus one, because validateAnswer pushes when moving forward and
     * showPreviousSecurityQuestion pops when moving back.
     */
    private var selectedQuestions: Stack<String> = Stack()
    private var mSecurityQuestionBottomsheet: SecurityQuestionBottomsheet? = null
    private var isMandatory = false

    /**
     * Number of correct answers in mode 1043; two unlock the reset.
     */
    private  var  mVerifiedCount=0

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // If the host does not implement AppLockInterface, CoroutineErrors.fail is called with the
        // message instead.
        if (activity is AppLockInterface) {
            mAppLockInterface = activity
        } else {
            CoroutineErrors.fail("Must implement AppLockInterface")
        }
    }

    fun onBackPress() {
        // 1041: set questions, 1042: set questions after update, 1043: verify questions
        if (actionType == 1043) {
            mAppLockInterface?.hideSubheadingForTitle()
            mAppLockInterface?.onCustomFinish(false)
        }
        when (currentQuestionNumber) {
            1 -> {
                if (actionType == 1041) {
                    mAppLockInterface?.hideSubheadingForTitle()
                    mAppLockInterface?.onShowAppLockOptionFragment()
                } else if (actionType == 1042 && !isMandatory) {
                    mAppLockInterface?.hideSubheadingForTitle()
                    mAppLockInterface?.onShowAppLockFragment(R.anim.slide_from_left, 0)
                }
            }
            // From later steps, back only steps one question back and keeps the earlier answers.
            2, 3 -> if (actionType == 1041 || actionType == 1042) showPreviousSecurityQuestion()
        }
    }

    override fun onClick(view: View?) {
        val i = view?.id
        // The question field only gets this listener in modes 1041 and 1042, so in verification
        // mode only the next button reaches here.
        if (i == mBinding.securityQuestion.id) {
            showSecurityQuestionsBottomSheet()
        } else if (i == mBinding.nextFab.id) {
            validateAnswer()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        mBinding = FragmentSecurityQuestionsBinding.inflate(inflater)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opens the keyboard so the answer can be typed at once.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val arguments = arguments
        code = arguments?.getParcelable("passcodeObject")
        //actionType is used to differentiate which action is requested by user and to show relevant view and methods
        actionType = arguments?.getInt("actionType", 1041)!!
        isMandatory = arguments.getBoolean("isMandatory", false)
        // The subheading shows "step of 3"; mode 1043 overwrites it below with a total of 2.
        mAppLockInterface?.onSetSubheadingForTitle(Html.fromHtml(getString(R.string.question_number, currentQuestionNumber.toString(), "3")))
        mBinding.securityQuestion.setText(getString(R.string.security_question_1))
        mBinding.nextFab.setOnClickListener(this)
        mBinding.answerField.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                // The keyboard's next action acts exactly like tapping the next button.
                return if ((i == EditorInfo.IME_ACTION_NEXT)) {
                    validateAnswer()
                    true
                } else {
                    false
                }
            }
        })
        // Pool of built-in questions that setNextSecurityQuestion picks from for each new step.
        securityQuestions = resources.getStringArray(R.array.security_questions).toCollection(ArrayList())
        when (actionType) {
            1043 -> {
                // In verification mode the question is not chosen by the user, so the field's
                // compound drawables are cleared and it gets no click listener.
                mBinding.securityQuestion.setCompoundDrawables(null, null, null, null)
                mBinding.securityQuestion.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                mBinding.description.visibility = View.GONE
                mAppLockInterface?.onSetSubheadingForTitle(Html.fromHtml(getString(R.string.question_number, "1", "2")))
                mBinding.securityQuestion.text = getRandomVerificationQuestion()
            }
            1042 -> {
                mBinding.securityQuestion.setOnClickListener(this)
                mBinding.nextFab.setOnClickListener(this)
                // When updating, the first step starts with the currently stored first question if
                // one exists.
                if (appLockPrefs!!.securityQuestion1 != null && appLockPrefs!!.securityQuestion1.isNotEmpty())
                    mBinding.securityQuestion.text = appLockPrefs!!.securityQuestion1
            }
            1041 -> {
                mBinding.securityQuestion.setOnClickListener(this)
                mBinding.nextFab.setOnClickListener(this)
            }
        }
    }

    private fun setNextVerificationQuestion() {
        mAppLockInterface?.onSetSubheadingForTitle(Html.fromHtml(getString(R.string.question_number, "2", "2")))
        // Picks a stored question different from the one just answered, and clears the previous
        // answer.
        mBinding.securityQuestion.text = getRandomVerificationQuestion()
        mBinding.answerField.setText("")
    }

    private fun setNextSecurityQuestion() {
        currentQuestionNumber++
        mAppLockInterface?.onChangeCaption(activity?.resources?.getString(R.string.security_questions_caption)!!)
        mAppLockInterface?.onSetSubheadingForTitle(Html.fromHtml(getString(R.string.question_number, currentQuestionNumber.toString(), "3")))
        mBinding.answerField.setText("")
        if (actionType != 1043) {
            // Shows the first pooled question not yet used, so the question just pushed in
            // validateAnswer is skipped; for example, if steps 1 and 2 took the pool's first two
            // entries, step 3 starts on the third.
            for (question in securityQuestions) {
                if(!selectedQuestions.contains(question))
                {
                    mBinding.securityQuestion.text = question
                    break
                }
            }
        } else {
            when (currentQuestionNumber) {
                2 -> mBinding.securityQuestion.text = appLockPrefs!!.securityQuestion2
                3 -> mBinding.securityQuestion.text = appLockPrefs!!.securityQuestion3
            }
        }
    }

    private fun showPreviousSecurityQuestion() {
        // Moves back one step and restores the question and answer kept for it, so the user can
        // edit them before going forward again.
        val currentQuestionNumberString = --currentQuestionNumber
        mAppLockInterface?.onSetSubheadingForTitle(Html.fromHtml(getString(R.string.question_number, currentQuestionNumberString.toString(), "3")))
        mBinding.answerField.setText("")
        when (currentQuestionNumber) {
            1 -> {
                mBinding.answerField.setText(mSecurityAnswer1)
                // Places the cursor after the restored answer.
                mBinding.answerField.setSelection(mBinding.answerField.text!!.length)
                mBinding.securityQuestion.text = mSecurityQuestion1
                // Removes the question pushed when this step was left, so it can be chosen again.
                selectedQuestions.pop()
            }
            2 -> {
                mBinding.answerField.setText(mSecurityAnswer2)
                mBinding.answerField.setSelection(mBinding.answerField.text!!.length)
                mBinding.securityQuestion.text = mSecurityQuestion2
                selectedQuestions.pop()
                // Step 2 leads on to another step, so the done icon set for step 3 is swapped back
                // to the arrow.
                mBinding.nextFab.setImageResource(R.drawable.ic_keyboard_arrow_right_white_24dp)
            }
        }
    }

    private fun showWrongShakeAnimation() {
        ZAnimationUtils.shakeAnimation(mBinding.answerField)
    }

    private fun savePasscode() {
        if (null == code) return

        // Read before savePassword, so it reflects the state before this save; it is passed to
        // onSuccess.
        val isNew = PasswordUtils.isNewPassword(requireContext())
        PasswordUtils.savePassword(requireContext(), code!!.getPasscode())
        appLockPrefs.setAppLockStatus(true)
        appLockPrefs.savePasswordHint(code!!.mPasscodeHint)
        appLockPrefs.savePasswordType(code!!.mPasscodeType)
        // A new passcode starts with no failed attempts and no timed lockout.
        appLockPrefs.passwordAttempt=(0)
        appLockPrefs.isAppLockBlockedForCertainTime=(false)
        // Stops AppLockService only if isServiceRunning finds it under this app's own uid.
        if (isServiceRunning(AppLockService::class.java)) requireActivity().stopService(Intent(activity,
            AppLockService::class.java))
        mAppLockInterface?.onChangeCaption(activity?.resources?.getString(R.string.lock_screen_title)!!)
        mAppLockInterface?.onSuccess(false, isNew)
        mAppLockInterface?.onShowAppLockFragment(R.anim.slide_from_left, 0)

        Toast.makeText(activity, requireActivity().resources.getString(R.string.successfully_pin_saved),
            Toast.LENGTH_SHORT).show()

    }

    private fun resetPassword() {
        mAppLockInterface?.onShowAppLockOptionFragment()
    }

    private fun saveSecurityQuestionAndAnswers() {
        // All three answers share one salt, and it is stored in Base64 so validateAnswer can hash
        // typed answers the same way.
        val salt = EncryptionUtils.generateSalt()
        val base64Salt = EncryptionUtils.toBase64(salt)
        appLockPrefs.securityQuestion1=(mSecurityQuestion1)
        appLockPrefs.securityQuestion2=(mSecurityQuestion2)
        appLockPrefs.securityQuestion3=(mSecurityQuestion3)
        // Answers are lowercased with Locale.ROOT here and in validateAnswer, so verification
        // ignores letter case; the !! requires all three answers to have been set before this
        // call.
        appLockPrefs.securityAnswer1=(EncryptionUtils.getHashedPassword(mSecurityAnswer1!!.lowercase(Locale.ROOT), base64Salt))
        appLockPrefs.securityAnswer2=(EncryptionUtils.getHashedPassword(mSecurityAnswer2!!.lowercase(Locale.ROOT), base64Salt))
        appLockPrefs.securityAnswer3=(EncryptionUtils.getHashedPassword(mSecurityAnswer3!!.lowercase(Locale.ROOT), base64Salt))
        appLockPrefs.securitySalt=(base64Salt)
    }

    private fun validateAnswer() {
        val answer = mBinding.answerField.text.toString()
        val question = mBinding.securityQuestion.text.toString()
        // An empty question or answer never advances or counts as an attempt; it only shakes the
        // field.
        if (question.isNotEmpty() && answer.isNotEmpty()) {
            if (actionType == 1043) {
                when (verificationQuestionNumber) {
                    // The typed answer is hashed with the stored salt and compared to the stored
                    // hash of the question on screen.
                    1 -> if (EncryptionUtils.getHashedPassword(answer.lowercase(Locale.ROOT), appLockPrefs.securitySalt) == appLockPrefs.securityAnswer1) {
                        // The next question is shown before the count is checked, so a second
                        // correct answer still swaps the question just before resetPassword leaves
                        // the screen.
                        setNextVerificationQuestion()
                        mVerifiedCount++
                        if(mVerifiedCount==2) {  // when user pass 2 security questions.he is eligible to change password.goto that app lock fragment
                            mAppLockInterface?.hideSubheadingForTitle()
                            resetPassword()
                        }else if(mVerifiedCount==1)
                        {
                            mBinding.nextFab.setImageResource(R.drawable.ic_done_white_24dp)
                        }
                    } else {
                        incorrectAttempts++
                        showWrongShakeAnimation()

                        // The fifth wrong answer in total closes the screen with a false result.
                        if (incorrectAttempts >= 5) {
                            mAppLockInterface?.onCustomFinish(false)
                        }
                    }
                    2 -> if (EncryptionUtils.getHashedPassword(answer.lowercase(Locale.ROOT), appLockPrefs.securitySalt) == appLockPrefs.securityAnswer2) {
                        setNextVerificationQuestion()
                        mVerifiedCount++
                        if(mVerifiedCount==2) {  // when user pass 2 security questions.he is eligible to change password.goto that app lock fragment
                            mAppLockInterface?.hideSubheadingForTitle()
                            resetPassword()
                        }else if(mVerifiedCount==1)
                        {
                            mBinding.nextFab.setImageResource(R.drawable.ic_done_white_24dp)

                        }
                    } else {
                        incorrectAttempts++
                        showWrongShakeAnimation()
                        if (incorrectAttempts >= 5) {
                            mAppLockInterface?.onCustomFinish(false)
                        }
                    }
                    3 -> if (EncryptionUtils.getHashedPassword(answer.lowercase(Locale.ROOT), appLockPrefs.securitySalt) == appLockPrefs.securityAnswer3) {
                        setNextVerificationQuestion()
                        mVerifiedCount++
                        if(mVerifiedCount==2) {  // when user pass 2 security questions.he is eligible to change password.goto that app lock fragment
                            mAppLockInterface?.hideSubheadingForTitle()
                            resetPassword()
                        }else if(mVerifiedCount==1)
                        {
                            mBinding.nextFab.setImageResource(R.drawable.ic_done_white_24dp)
                        }
                    } else {
                        incorrectAttempts++
                        showWrongShakeAnimation()

                        if (incorrectAttempts >= 5) {
                            mAppLockInterface?.onCustomFinish(false)
                        }
                    }
                }
            } else {
                // Setup modes: the answer is kept in plain text until the third step saves them
                // all.
                when (currentQuestionNumber) {
                    1 -> {
                        mSecurityQuestion1 = question
                        mSecurityAnswer1 = answer
                        selectedQuestions.push(question)
                        setNextSecurityQuestion()
                    }
                    2 -> {
                        mSecurityQuestion2 = question
                        mSecurityAnswer2 = answer
                        selectedQuestions.push(question);
                        setNextSecurityQuestion()
                        // Step 3 is the last, so the button switches to the done icon.
                        mBinding.nextFab.setImageResource(R.drawable.ic_done_white_24dp)
                    }
                    3 -> {
                        // Updating questions saves only the questions and answers; the existing
                        // passcode is left as it is.
                        if(actionType==1042) {
                            mSecurityQuestion3 = question
                            mSecurityAnswer3 = answer
                            saveSecurityQuestionAndAnswers()
                            mAppLockInterface?.hideSubheadingForTitle()
                            Toast.makeText(context, R.string.security_questions_updated, Toast.LENGTH_SHORT).show()
                            if (isMandatory) {
                                // A mandatory update also records that its alert has been shown,
                                // then finishes with a true result.
                                appLockPrefs.setUpdateSecurityQuestionAlertShown(true)
                                mAppLockInterface?.hideSubheadingForTitle()
                                mAppLockInterface?.onCustomFinish(true)
                            } else {
                                mAppLockInterface?.onShowAppLockFragment(R.anim.slide_from_left, 0)
                            }
                            return
                        }
                        else {
                            // First-time setup saves the questions, then the passcode that came
                            // with the fragment.
                            mSecurityQuestion3 = question
                            mSecurityAnswer3 = answer
                            mAppLockInterface?.hideSubheadingForTitle()
                            appLockPrefs.setUpdateSecurityQuestionAlertShown(true)
                            saveSecurityQuestionAndAnswers()
                            savePasscode()
                        }
                    }
                }
            }
        } else showWrongShakeAnimation()
    }
    fun getRandomVerificationQuestion():String{
        var key = 0
        do {
            // nextInt(1, 4) returns 1, 2 or 3; the loop repeats until the pick differs from the
            // question last shown, so two verification steps never ask the same question twice in
            // a row.
            key = Random.nextInt(1, 4)
        } while (key == verificationQuestionNumber)
        verificationQuestionNumber = key
        return when (key) {
            1 -> appLockPrefs.securityQuestion1
            2 -> appLockPrefs.securityQuestion2
            3 -> appLockPrefs.securityQuestion3
            else -> appLockPrefs.securityQuestion1
        }

    }

    private fun showSecurityQuestionsBottomSheet() {
        mSecurityQuestionBottomsheet = SecurityQuestionBottomsheet(Objects.requireNonNull(requireActivity()), this)
        val bundle = Bundle()
        // The sheet gets the questions already used and the one shown now.
        bundle.putStringArrayList("selectedQuestions", selectedQuestions.toCollection(java.util.ArrayList()));
        bundle.putString("currentQuestion",mBinding.securityQuestion.text.toString())
        mSecurityQuestionBottomsheet?.setArguments(bundle)
        // This fragment was handed to the sheet's constructor; onDismiss below reads the sheet's
        // choice back.
        mSecurityQuestionBottomsheet?.show(activity!!.supportFragmentManager, mSecurityQuestionBottomsheet?.getTag())
    }

    override fun onDismiss(di: DialogInterface) {
        // Copies the sheet's current question into the field when it closes.
        mBinding.securityQuestion.text=mSecurityQuestionBottomsheet?.mCurrentQuestion
    }

    protected fun isServiceRunning(c: Class<*>): Boolean {
        val manager =
            requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A service counts only if both its class name and its uid match this app, so a same-named
        // service under another uid returns false.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (c.name == service.service.className) {
                if (service.uid == requireContext().applicationInfo.uid) return true
            }
        }
        return false
    }
}
