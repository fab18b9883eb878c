/*
 * Shows a share composer dialog with an optional user header, an editable text built from content,
 * link and hashtags, an image or video preview and a send button. show() checks that the activity
 * is a FragmentActivity, shows a loading dialog while the callback loads user info, then adds the
 * fragment under a fixed tag. onCreateDialog inflates the binding, restores any saved state and
 * wires every view from params and userInfo. Sending passes the edited text and params to the
 * callback's shareAsync, and closing or cancelling reports USER_CANCELLED through onFinish. The
 * callback is not saved with the instance state, so after recreation restoreCallback must reattach
 * it.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.core.databinding.LayoutShareDialogBinding
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.model.ShareError
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareUserInfo
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.utils.ImageLoader
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@JacocoExcludeGenerated
class ShareDialog : DialogFragment() {

    private var _binding: LayoutShareDialogBinding? = null
    /**
     * Throws when read before onCreateDialog or after onDestroyView, because the backing field is
     * null outside that window.
     */
    private val binding: LayoutShareDialogBinding get() = _binding!!

    private var params: ShareDialogParams? = null
    internal var dialogCallback: ShareDialogCallback? = null
    internal var userInfo: ShareUserInfo? = null
    /**
     * isAdded becomes true only once the fragment manager commits, so this flag blocks a second
     * show() while the first is still suspended in loadUserInfoAsync.
     */
    private var isShowPending = false

    fun setParams(params: ShareDialogParams): ShareDialog = apply { this.params = params }

    fun setShareDialogCallback(dialogCallback: ShareDialogCallback?): ShareDialog = apply {
        this.dialogCallback = dialogCallback
    }

    /**
     * Returns SUCCESS as soon as the launch is scheduled, before the dialog is visible. The share
     * outcome arrives later through onFinish, and the call is a no-op if this fragment is already
     * added or an earlier call is still loading it.
     */
    fun show(activity: Activity): Result<String> {
        // A non-FragmentActivity ends the call here, and its Failure is returned unchanged.
        with(activity.requireFragmentActivity()) {
            if (this is Result.Failure) {
                return this
            }

            val fragmentActivity = (this as Result.Success).data
            if (!isAdded && !isShowPending) {
                isShowPending = true
                // Main.immediate runs the body at once when already on the main thread, so the
                // loading dialog appears without a dispatch hop. invokeOnCompletion clears the
                // pending flag however the job ends, including cancellation.
                activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                    // Show loading
                    val loadingDialog = LoadingDialog(fragmentActivity).showSafely()

                    // Load user info
                    userInfo = dialogCallback?.loadUserInfoAsync()

                    // Close loading dialog
                    loadingDialog.dismiss()

                    // Show share dialog
                    show(fragmentActivity.supportFragmentManager, FRAGMENT_TAG)
                }.invokeOnCompletion { isShowPending = false }
            }

            // SUCCESS is also returned when the launch was skipped because the dialog is already
            // added or pending.
            return Result.SUCCESS
        }
    }

    /**
     * The returned Dialog has no title, a transparent window background, a width of 358dp
     * converted with the application's display metrics (at density 2.0 that is 716 px), wrapped
     * height, and ignores touches outside.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Inflated without a parent, since the Dialog hosts the root through setContentView.
        _binding = LayoutShareDialogBinding.inflate(LayoutInflater.from(context))

        // Restore states if any
        savedInstanceState?.let { onRestoreInstanceState(it) }

        // Close button
        binding.closeButton.setOnClickListener {
            // Callback
            onCancel()

            // Remove dialog
            dismissAllowingStateLoss()
        }

        // Logo
        params?.let { binding.logo.setImageResource(it.logoRes) }

        // Setup views
        initSendButton(context)
        // Runs before initTextContent so the length filter and watcher already exist when the text
        // is set. The filter then cuts prefilled text, for example 15 characters down to a limit
        // of 10, and the counter shows its first value.
        initMaxCharCount()
        initUserInfo()
        initTextContent(context)
        initMediaContent()

        // Dialog
        return Dialog(context).apply {
            // Request window features
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            // Set background to transparent
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Set view
            setContentView(binding.root)

            // Set window layout params
            window?.setLayout(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    358f,
                    MSDK.application.resources.displayMetrics
                ).roundToInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Disable touch outside
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views. Any later use of binding throws.
        _binding = null
    }

    /**
     * The editor text is saved apart from params, because params still hold the text it started
     * with. onRestoreInstanceState merges the two.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save edit text content
        outState.putString(EXTRA_TEXT_KEY, binding.shareContent.text.toString())

        // Save params
        outState.putParcelable(EXTRA_PARAMS_KEY, params)

        // Save user info
        outState.putParcelable(EXTRA_USER_INFO_KEY, userInfo)
    }

    /**
     * Back press and other dialog cancels arrive here. The close button calls onCancel() directly,
     * because dismissing does not trigger this callback.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancel()
    }

    private fun onCancel() {
        dialogCallback?.onFinish(Result.Failure(CommonError.USER_CANCELLED))
    }

    /**
     * Must run before the init methods, because they read params and userInfo.
     */
    private fun onRestoreInstanceState(bundle: Bundle) {
        // Restore params
        params = if (BuildEnv.Version.isAndroid13orAbove()) {
            // On Android 13 and above the typed getParcelable is used.
            bundle.getParcelable(EXTRA_PARAMS_KEY, ShareDialogParams::class.java)
        } else {
            // On older versions the untyped call is cast safely, which yields null when the key is
            // missing or holds another type.
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(EXTRA_PARAMS_KEY) as? ShareDialogParams
        }?.let {
            // The saved editor text becomes the new content, and the link and hashtags are taken
            // from the saved params. A missing key gives empty content.
            val text = bundle.getString(EXTRA_TEXT_KEY).orEmpty()
            val link = it.text?.link.orEmpty()
            val hashtags = it.text?.hashtags.orEmpty()
            it.copy(
                text = ShareTextContent.Builder()
                    .content(text)
                    .link(link)
                    .hashtags(*hashtags)
                    .build()
            )
        }

        // Restore user info
        userInfo = if (BuildEnv.Version.isAndroid13orAbove()) {
            bundle.getParcelable(EXTRA_USER_INFO_KEY, ShareUserInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(EXTRA_USER_INFO_KEY) as? ShareUserInfo
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initUserInfo() {
        // Without user info, the avatar, display name and username are hidden.
        val userInfo = userInfo ?: run {
            // Hide user info
            binding.avatar.isVisible = false
            binding.displayName.isVisible = false
            binding.userName.isVisible = false

            // Abort
            return
        }

        // Load avatar
        ImageLoader.load(userInfo.avatarUrl).isCircular(true).into(binding.avatar)

        // Display name
        binding.displayName.text = userInfo.displayName

        // Username
        binding.userName.text = "@${userInfo.name}"
    }

    private fun initTextContent(context: Context) {
        // Without text content the editor is removed from the layout, so it takes no space.
        val text = params?.text ?: run {
            // Hide the edit text
            binding.shareContent.isGone = true

            // Abort
            return
        }

        // Enable/Disable edit text content from user
        binding.shareContent.isEnabled = params?.enableEditText ?: true

        // Build spannable string
        val hashtagRegex = Regex("^#[A-Za-z0-9_]+$")
        // Each hashtag goes through ShareUtils.formatHashtag and is kept only if it is one '#'
        // followed by letters, digits or underscores. For example, "#android_dev" passes and
        // "#a-b" is dropped.
        val hashtags = text.hashtags.asSequence()
            .map(ShareUtils::formatHashtag)
            .filter { it.matches(hashtagRegex) }
            .map { it.highlight(context) }

        val content = text.content.toSpannableString()
        val link = text.link.highlight(context)
        val spannable = SpannableStringBuilder()
        // The parts are joined in the order content, link, hashtags, and empty parts are skipped.
        // Each part is followed by a space and the trailing one is trimmed. Content "Hi", an empty
        // link and hashtag "#x" give "Hi #x", with the color spans kept.
        mutableListOf(content, link)
            .apply { addAll(hashtags) }
            .asSequence()
            .filter { it.isNotEmpty() }
            .forEach { spannable.append(it).append(" ") }

        binding.shareContent.setText(spannable.trim())
    }

    private fun initMediaContent() {
        val imageUri = params?.imageUri
        val videoUri = params?.videoUri
        // With neither URI there is no media to show.
        if (imageUri == null && videoUri == null) {
            return
        }

        // When both URIs are set, the image is shown and the video is ignored.
        if (null != imageUri) {
            // Show image view
            binding.shareImage.isVisible = true

            // Set image
            ImageLoader.load(imageUri).run {
                // A 6dp corner radius is converted to pixels with the application's display
                // metrics.
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    MSDK.application.resources.displayMetrics
                )
                cornerRadius(radius)
            }.into(binding.shareImage)
        } else {
            // The early return ensures videoUri is non-null here.
            onVideoReady(videoUri!!)
        }
    }

    /**
     * The video view is shown and given the fragment's lifecycle, and playback starts as soon as
     * the URI is set.
     */
    private fun onVideoReady(videoUri: Uri) {
        // Show video view
        binding.shareVideoLayout.isVisible = true

        // Set lifecycle
        binding.shareVideoLayout.videoView.setLifecycle(lifecycle)

        // Set uri
        binding.shareVideoLayout.videoView.setVideoURI(videoUri)

        // Start playing
        binding.shareVideoLayout.videoView.start()
    }

    private fun initSendButton(context: Context) {
        // Set button color
        params?.let {
            // sendButtonColorRes is also the color that highlight() applies to the link and
            // hashtags.
            ViewCompat.setBackgroundTintList(
                binding.sendButton,
                ColorStateList.valueOf(ContextCompat.getColor(context, it.sendButtonColorRes))
            )
        }

        // Set button click
        binding.sendButton.setOnClickListener { send() }

        // Set button text
        params?.sendButtonStringRes?.let(binding.sendButton::setText)
    }

    private fun initMaxCharCount() {
        // Show if max char count is larger than zero
        val maxCharCount = params?.maxCharCount ?: 0
        // A null, zero or negative limit disables the counter, the length filter, the IME send
        // action and the watcher together.
        val enabled = 0 < maxCharCount

        // Show/Hide max char count
        binding.remainingCharCount.isVisible = enabled

        // Early return if is disabled
        if (!enabled) {
            return
        }

        // Set max length
        binding.shareContent.filters = arrayOf(InputFilter.LengthFilter(maxCharCount))

        // Apply ime to send
        binding.shareContent.setOnEditorActionListener { _, _, _ ->
            send()
            // Returning true consumes the editor action, so any IME action sends. This is wired
            // only when a limit is set.
            true
        }

        // Listener for updating remaining char count
        binding.shareContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // The callback computes the remaining count from the text and the limit. Without a
            // callback, Int.MAX_VALUE is shown.
            override fun afterTextChanged(editable: Editable?) {
                // Get string
                val text = editable?.toString().orEmpty()

                // Calculate remaining char count
                val remainingCharCount = dialogCallback?.getRemainingCharCount(text, maxCharCount)
                    ?: Int.MAX_VALUE

                // Update ui
                binding.remainingCharCount.text = remainingCharCount.toString()
            }
        })
    }

    /**
     * The whole string takes the send button color. With INCLUSIVE_EXCLUSIVE, text typed at its
     * start inherits the color and text typed at its end does not. Without params the string stays
     * plain.
     */
    private fun highlight(string: String, context: Context): SpannableString {
        val spannable = SpannableString(string)
        params?.run {
            val color = ContextCompat.getColor(context, sendButtonColorRes)
            val span = ForegroundColorSpan(color)
            spannable.setSpan(span, 0, string.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /**
     * The extension compiles to highlight(String, Context), the same JVM signature as the member
     * above. The distinct JVM name avoids that clash.
     */
    @JvmName("highlightReceiver")
    private fun String.highlight(context: Context): SpannableString = highlight(this, context)

    private fun String.toSpannableString(): SpannableString = SpannableString(this)

    /**
     * The text is read before launching. The coroutine runs on the fragment's lifecycleScope, not
     * the activity's.
     */
    private fun send() {
        val context = requireContext()

        // Start loading
        val loadingDialog = LoadingDialog(context).disableDimBackground().showSafely()

        // Extract sharing content from user input
        val userInput = binding.shareContent.text.toString()
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Send the share text
            val shareResult = params?.let {
                // SHARE_FAILED is reported when params or the callback is null.
                dialogCallback?.shareAsync(userInput, it)
            } ?: Result.Failure(ShareError.SHARE_FAILED)

            // Dismiss loading
            loadingDialog.dismiss()

            // Remove dialog
            dismissAllowingStateLoss()

            // Notify the result
            dialogCallback?.onFinish(shareResult)
        }
    }

    companion object {
        /**
         * show() adds the fragment under this tag, and restoreCallback uses it to find the
         * fragment again after recreation.
         */
        private const val FRAGMENT_TAG = "SHARE_DIALOG"

        private const val EXTRA_TEXT_KEY = "ShareText"
        private const val EXTRA_PARAMS_KEY = "ShareLink"
        private const val EXTRA_USER_INFO_KEY = "ShareImages"

        /**
         * Reattaches a callback to a dialog restored by the fragment manager. Nothing happens when
         * the activity is not a FragmentActivity or no ShareDialog is found under the tag.
         */
        fun restoreCallback(activity: Activity, callback: ShareDialogCallback?) {
            with(activity.requireFragmentActivity()) {
                if (this is Result.Failure) {
                    return
                }

                val fragmentActivity = (this as Result.Success).data
                val fragment = fragmentActivity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
                if (fragment is ShareDialog) {
                    fragment.setShareDialogCallback(callback)
                }
            }
        }
    }
}

/**
 * Failure carries UNSUPPORTED_OPERATION with a cause message naming the activity's class.
 */
private fun Activity.requireFragmentActivity(): Result<FragmentActivity> {
    if (this is FragmentActivity) {
        return Result.Success(this)
    }

    val message = "The activity ${this::class.simpleName} must be inherited from ${FragmentActivity::class.simpleName}"
    return Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(message))
}
