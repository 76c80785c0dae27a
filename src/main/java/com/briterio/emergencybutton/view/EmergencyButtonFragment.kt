package com.briterio.emergencybutton.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.WidgetFactory
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.emergencybutton.R
import com.briterio.emergencybutton.databinding.EmergencybuttonFragmentBinding
import com.briterio.emergencybutton.dataprovider.EmergencyDataProvider
import com.briterio.emergencybutton.service.EmergencyResponseOption
import dev.chrisbanes.insetter.Insetter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

public class EmergencyButtonFragment : CoreFragment(R.layout.emergencybutton_fragment) {

    //region binding

    private lateinit var binding: EmergencybuttonFragmentBinding

    //endregion

    //region permission

    private val permissionRequestLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted && context != null) {

                // Re-init PelveVik
                val coreApp = CoreApp.from(requireContext())
                // PelveVik is optional. Its feature lookup may also return null, hence the
                // safe call.
                if (coreApp.hasModule("com.briterio.pelvevik")) {
                    val pelveVikInit = coreApp.getModuleFeature(
                        "com.briterio.pelvevik",
                        WidgetFactory::class.java,
                    )
                    pelveVikInit?.init(requireContext())
                }
            }
            // The confirmation dialog opens whether or not location was granted, so a denial never
            // blocks the emergency request. Only a grant triggers the PelveVik re-init.
            showConfirmationDialog()
        }

    //endregion

    //region lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind the view
        binding = EmergencybuttonFragmentBinding.bind(view)

        // Handle safe area
        Insetter.setOnApplyInsetsListener(binding.toolbarLayout) { target, insets, _ ->
            target.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }

        // Set the toolbar title from the navigation arguments, or fall back to the default title
        val toolbarTitle = binding.toolbarLayout.findViewById<TextView>(R.id.txt_toolbar_title)
        // A "nav_title" argument overrides the default title, even when its value is null.
        if (arguments?.containsKey("nav_title") == true) {
            // Set title
            toolbarTitle.text = requireArguments().getString("nav_title")
        } else {
            toolbarTitle.setText(R.string.emergency_title)
        }

        // Set the verification code
        setVerificationCode()

        // Setup tap handlers
        binding.btnEmergency.setOnClickListener { onEmergencyButtonPressed() }
        // Tapping the subtitle starts the same flow as the button.
        binding.textSubtitle.setOnClickListener { onEmergencyButtonPressed() }
    }

    /**
     * This runs on every start, including the return from the dialer or messaging app, so one
     * visit may be tracked several times.
     */
    override fun onStart() {
        super.onStart()

        // Track
        Analytics.getAnalytics().trackEmergencyButtonView()
    }

    //endregion

    //region implementation

    private fun setVerificationCode() {

        // Get the code from the storage
        val sharedPrefs = CoreApp.from(requireContext()).getModuleFeature("com.briterio.emergencybutton", IModule::class.java)!!
            .getModuleSharedPrefs(requireContext())
        // Null means no code has been stored yet for this module's preferences.
        var code: String? = sharedPrefs.getString(PREF_VERIFICATION_CODE, null)

        // Generate if not found
        if (code == null) {
            // The upper bound is exclusive, so the code is always four digits, from 1000 to 9999.
            code = Random.nextInt(1000, 10000).toString()
            // The code is persisted, so the same code is shown on every later visit. It is
            // regenerated only when the stored value is missing.
            sharedPrefs.edit().putString(PREF_VERIFICATION_CODE, code).apply()
        }

        // Set code as text
        binding.textCode.setText(code)
    }

    private fun onEmergencyButtonPressed() {

        // Track
        Analytics.getAnalytics().trackEmergencyButtonSelected(binding.textCode.text.toString())

        // Check if we're allowed to access the users location
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // Request permission
            permissionRequestLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            // Return here so the dialog comes only from the permission callback, which prevents it
            // from showing twice.
            return
        }

        // Show confirmation dialog
        showConfirmationDialog()
    }

    private fun showConfirmationDialog() {

        // Show the dialog
        AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog)
            .setTitle(R.string.emergency_request_dialog_title)
            .setMessage(R.string.emergency_request_dialog_body)
            .setNegativeButton(R.string.emergency_request_dialog_btn_cancel, null)
            .setPositiveButton(R.string.emergency_request_dialog_btn_continue) { _, _ -> sendEmergencyRequest() }
            .show()
    }

    private fun sendEmergencyRequest() {

        // Get alias
        val code = binding.textCode.text.toString()
        // Twelve digits at minute resolution. Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale is.
        val date = SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).format(Date())
        // The alias is the app's generated UUID, a dash, then the timestamp. Two presses within
        // the same minute give the same alias.
        val alias =
            CoreApp.from(requireContext()).generatedUUID + "-" + date

        // Set alias
        val coreApp = CoreApp.from(requireContext())
        if (coreApp.hasModule("com.briterio.pelvevik")) {
            val pelveVikFeature = coreApp.getModuleFeature(
                "com.briterio.pelvevik",
                IModule::class.java,
            )
            // PelveVik receives the same alias and code that are sent to the backend below,
            // so both sides can be matched to this request.
            pelveVikFeature?.handleData(
                requireContext(),
                "alias", mapOf(
                    "tracker_user_id" to alias,
                    "Validation code" to code,
                )
            )
        }

        // Show loader
        binding.loaderGroup.visibility = View.VISIBLE

        // Send the request to notify the backend
        DataProviders.from(requireContext()).get(EmergencyDataProvider::class.java)
            .sendEmergency(code, alias) { success, data ->
                // The screen was left while the request ran: nothing is left to show it on.
                if (!isAdded) return@sendEmergency

                // Hide loader
                binding.loaderGroup.visibility = View.GONE

                // Show the result
                if (success && data?.data != null) {

                    // Get the data and options
                    val emergencyData = data.data
                    val option1 = emergencyData.options?.getOrNull(0)
                    val option2 = emergencyData.options?.getOrNull(1)

                    // Show result
                    val alertBuilder = AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog)
                        .setTitle(emergencyData.title)
                        .setMessage(emergencyData.body)
                        .setCancelable(false)

                    // Add options
                    if (option1 != null) {
                        // The first option goes on the negative button and the second on the
                        // positive. Either button is added only when its option exists.
                        alertBuilder.setNegativeButton(option1.text) { _, _ -> onOptionClick(option1) }
                    }
                    if (option2 != null) {
                        alertBuilder.setPositiveButton(option2.text) { _, _ -> onOptionClick(option2) }
                    }

                    alertBuilder.show()

                } else {

                    // Show the generic error
                    AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog)
                        .setTitle(R.string.emergency_request_error_title)
                        .setMessage(R.string.emergency_request_error_body)
                        .setPositiveButton(R.string.general_alert_btn_ok, null)
                        .show()
                }
            }
    }

    private fun onOptionClick(option: EmergencyResponseOption) {

        // Handle based on type
        when (option.type) {
            "text" -> {

                // Text
                val uri = Uri.parse("smsto:" + option.number)
                // SENDTO with an smsto: URI opens a messaging app with the body prefilled. The
                // user still has to send it.
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                intent.putExtra("sms_body", option.prefillText)
                startActivity(intent)

                // Track
                if (::binding.isInitialized) {
                    // The binding is set only in onViewCreated. Without it, the event is tracked
                    // as "unknown".
                    Analytics.getAnalytics()
                        .trackEmergencyButtonStartText(binding.textCode.text.toString())
                } else {
                    Analytics.getAnalytics()
                        .trackEmergencyButtonStartText("unknown")
                }
            }

            "call" -> {

                // Call
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL only opens the dialer with the number filled in. No call is placed
                // and no call permission is needed.
                intent.data = Uri.parse("tel:" + option.number)
                startActivity(intent)

                // Track
                if (::binding.isInitialized) {
                    Analytics.getAnalytics()
                        .trackEmergencyButtonStartCall(binding.textCode.text.toString())
                } else {
                    Analytics.getAnalytics()
                        .trackEmergencyButtonStartCall("unknown")
                }
            }

            else -> {
                // Unknown type
            }
        }
    }

    companion object {
        /**
         * This key is stored in the emergencybutton module's own shared preferences.
         */
        public const val PREF_VERIFICATION_CODE: String = "verification_code"
    }

    //endregion
}
