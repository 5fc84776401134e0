/*
 * Bottom sheet that adds or edits a product category and lets the user give it an icon preset, a
 * camera photo or an image file as its picture. A category_id argument switches it to edit mode:
 * the entity is loaded from the repository and bound into the form. Without that argument the form
 * starts on a default preset. The picture choice lives in selectedPreset and selectedImagePath,
 * which the preset, camera, gallery and file handlers overwrite. onSaveInstanceState stores both
 * so bindCategory can reapply them after recreation. Saving writes through the repository, posts a
 * products_refresh fragment result and dismisses the sheet.
 */
package app.pos.ui

import android.content.ActivityNotFoundException
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import app.activitytasks.HiltBottomSheetFragment
import app.menu.CategoryCatalog
import app.menu.CategoryIconPreset
import app.repository.CategoryRepository
import coil.load
import coil.transform.CircleCropTransformation
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt fills the two injected fields when the fragment attaches, so they can be used from
 * onViewCreated onward.
 */
@AndroidEntryPoint
class CategoryEditSheet : HiltBottomSheetFragment() {

    @Inject
    lateinit var categoryRepository: CategoryRepository

    @Inject
    lateinit var settingsStore: app.repository.SettingsManager

    /**
     * Null means add mode. It is set only by the repository load in onViewCreated.
     */
    var category: CategoryEntity? = null
    private var selectedPreset: CategoryIconPreset? = null

    /**
     * Path of a copied or captured picture. An empty string means a preset replaced any picture;
     * null comes from an entity or saved state that had no path.
     */
    private var selectedImagePath: String? = null

    /**
     * Set when the full icon list is opened, and while true typing a name no longer auto-picks a
     * preset. Choosing a camera, gallery or file picture clears it again.
     */
    private var pendingPresetFlag: Boolean = false

    /**
     * Target of a camera capture that is still in progress. It is kept in saved state so the
     * result callback still finds the file if the sheet is recreated while the camera app is open.
     */
    private var pendingPhotoUri: Uri? = null
    private var pendingPhotoFile: File? = null
    /**
     * True when onCreate got a saved bundle. bindCategory then keeps the restored name and switch
     * values and reapplies the saved picture choice.
     */
    private var restoredState: Boolean = false
    private var savedLocalImagePath: String? = null
    private var savedPresetId: String? = null

    private lateinit var cardIconPreview: MaterialCardView
    private lateinit var imgPreviewLarge: ImageView
    private lateinit var txtPreviewLargeEmoji: TextView
    lateinit var inputName: TextInputEditText
    private lateinit var switchActive: SwitchCompat
    private lateinit var btnSave: MaterialButton

    /**
     * Keys are preset ids, matched case-insensitively against CategoryIconPreset.id when chips are
     * highlighted.
     */
    private val iconChips = linkedMapOf<String, MaterialCardView>()

    /**
     * A true result starts launchCamera. A false result shows a toast and opens the gallery
     * fallback, which shows its own longer toast.
     */
    val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                launchCamera()
            } else {
                Toast.makeText(
                    requireContext(),
                    "Camera permission denied. Choose a photo instead.",
                    Toast.LENGTH_SHORT
                ).show()
                openGalleryFallback()
            }
        }

    /**
     * A capture reported as unsuccessful is still accepted if its target file exists and is
     * non-empty. Otherwise only a cancellation toast is shown, and the pending fields are left as
     * they were.
     */
    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            val file = pendingPhotoFile

            if (!success) {
                if (file?.exists() == true && file.length() > 0L) {
                    selectedImagePath = file.absolutePath
                    pendingPresetFlag = false
                    showLocalImage(file.absolutePath)
                    pendingPhotoUri = null
                    pendingPhotoFile = null
                    return@registerForActivityResult
                }

                Toast.makeText(requireContext(), "Photo cancelled", Toast.LENGTH_SHORT).show()
                return@registerForActivityResult
            }

            if (file == null) {
                Toast.makeText(
                    requireContext(),
                    "Camera file was not created",
                    Toast.LENGTH_SHORT
                ).show()
                return@registerForActivityResult
            }

            // A success flag with a missing or zero-length file counts as a failed capture, and
            // the pending capture is dropped.
            if (!file.exists() || file.length() <= 0L) {
                Toast.makeText(
                    requireContext(),
                    "Photo capture failed: empty file",
                    Toast.LENGTH_SHORT
                ).show()
                pendingPhotoUri = null
                pendingPhotoFile = null
                return@registerForActivityResult
            }

            selectedImagePath = file.absolutePath
            // The flag is cleared as for any picture; while a picture is chosen, later name edits
            // in add mode do not auto-pick a preset over it.
            pendingPresetFlag = false
            showLocalImage(file.absolutePath)

            pendingPhotoUri = null
            pendingPhotoFile = null
        }

    /**
     * A null uri, such as from backing out of the picker, is ignored. Otherwise the content is
     * copied into app storage so the stored path points at a file the app owns rather than at a
     * content URI.
     */
    val pickGalleryLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            val safeUri = uri ?: return@registerForActivityResult
            val storedPath = copyPickedImage(safeUri) ?: return@registerForActivityResult

            selectedImagePath = storedPath
            pendingPresetFlag = false
            showLocalImage(storedPath)
        }

    private val pickFileLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            val safeUri = uri ?: return@registerForActivityResult

            // getType may return null. orEmpty turns that into an empty string, which fails the
            // image/ check and is rejected like any non-image type.
            val mime = requireContext().contentResolver.getType(safeUri).orEmpty()
            if (!mime.startsWith("image/")) {
                Toast.makeText(requireContext(), "Please select an image file", Toast.LENGTH_SHORT).show()
                return@registerForActivityResult
            }

            val storedPath = copyPickedImage(safeUri) ?: return@registerForActivityResult

            selectedImagePath = storedPath
            pendingPresetFlag = false
            showLocalImage(storedPath)
        }

    /** Copies a picked image into app storage; an unreadable one gives null and a toast. */
    private fun copyPickedImage(uri: Uri): String? = try {
        copyUriToLocal(uri)
    } catch (e: IOException) {
        Toast.makeText(requireContext(), "Could not read the selected image", Toast.LENGTH_SHORT).show()
        null
    } catch (e: SecurityException) {
        Toast.makeText(requireContext(), "Could not read the selected image", Toast.LENGTH_SHORT).show()
        null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored values are applied once the category is bound
        if (savedInstanceState != null) {
            pendingPhotoUri = savedInstanceState.getString("pending_photo_uri")?.let { Uri.parse(it) }
            pendingPhotoFile = savedInstanceState.getString("pending_photo_file")?.let { File(it) }
            savedLocalImagePath = savedInstanceState.getString("selected_local_image_path")
            savedPresetId = savedInstanceState.getString("selected_preset_id")
            restoredState = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_category_edit, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // These keys must match those read in onCreate. The preset is stored only by id and looked
        // up again in CategoryCatalog on restore.
        outState.putString("pending_photo_uri", pendingPhotoUri?.toString())
        outState.putString("pending_photo_file", pendingPhotoFile?.absolutePath)
        outState.putString("selected_local_image_path", selectedImagePath)
        outState.putString("selected_preset_id", selectedPreset?.id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = view.findViewById<TextView>(R.id.text_sheet_title)
        val subtitle = view.findViewById<TextView>(R.id.text_sheet_subtitle)
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close_edit)
        val btnViewAllIcons = view.findViewById<TextView>(R.id.btn_view_all_icons)

        cardIconPreview = view.findViewById(R.id.card_icon_preview)
        imgPreviewLarge = view.findViewById(R.id.img_preview_large)
        txtPreviewLargeEmoji = view.findViewById(R.id.txt_preview_large_emoji)
        inputName = view.findViewById(R.id.input_category_name)
        switchActive = view.findViewById(R.id.switch_category_active)
        btnSave = view.findViewById(R.id.button_save_category)
        val btnCancel = view.findViewById<MaterialButton>(R.id.button_cancel_edit)

        btnClose.setOnClickListener { dismiss() }
        btnCancel.setOnClickListener { dismiss() }

        iconChips["food"] = view.findViewById(R.id.chip_icon_food)
        iconChips["grocery"] = view.findViewById(R.id.chip_icon_grocery)
        iconChips["beverages"] = view.findViewById(R.id.chip_icon_beverages)
        iconChips["snacks"] = view.findViewById(R.id.chip_icon_snacks)
        iconChips["general"] = view.findViewById(R.id.chip_icon_general)
        iconChips["personal_care"] = view.findViewById(R.id.chip_icon_personal_care)
        iconChips["stationery"] = view.findViewById(R.id.chip_icon_stationery)
        iconChips["clothing"] = view.findViewById(R.id.chip_icon_clothing)
        iconChips["pharmacy"] = view.findViewById(R.id.chip_icon_pharmacy)

        // A tap passes the chip's key to CategoryCatalog.byId, so a key the catalog does not know
        // makes the tap do nothing.
        iconChips.forEach { (presetId, chip) ->
            chip.setOnClickListener {
                CategoryCatalog.byId(presetId)?.let { preset ->
                    showPreset(preset)
                }
            }
        }

        btnViewAllIcons.setOnClickListener {
            pendingPresetFlag = true
            showPresetGalleryPicker()
        }

        // With a category_id argument, the save button stays disabled until a Success with
        // non-null data arrives, so saving cannot fall into the add branch before the entity is
        // bound. Every later Success emission binds the form again.
        val rawId = arguments?.getString("category_id")
        if (category == null && rawId != null) {
            btnSave.isEnabled = false
            viewLifecycleOwner.lifecycleScope.launch {
                categoryRepository.getCategory(rawId).let { loaded ->
                    if (loaded != null) {
                        category = loaded
                        bindCategory(title, subtitle)
                        btnSave.isEnabled = true
                    }
                }
            }
        } else {
            bindCategory(title, subtitle)
        }

        // Runs only in add mode, only before the full icon list is used and only while no picture
        // is chosen. An exact preset id
        // typed as the name, e.g. "Snacks " trimmed and lowercased to "snacks", selects and
        // previews that preset. Any other text selects CategoryCatalog.forName's preset and only
        // highlights its chip, leaving the preview unchanged.
        inputName.doAfterTextChanged { text ->
            if (category == null && !pendingPresetFlag && selectedImagePath.isNullOrEmpty()) {
                CategoryCatalog.byId(text.toString().trim().lowercase())?.let { preset ->
                    selectedPreset = preset
                    selectedImagePath = ""
                    showPreset(preset)
                } ?: run {
                    val fallbackPreset = CategoryCatalog.forName(text.toString())
                    selectedPreset = fallbackPreset
                    selectedImagePath = ""
                    iconChips.forEach { (presetId, chip) ->
                        val selected = presetId.equals(fallbackPreset.id, ignoreCase = true)
                        chip.setStrokeWidth(if (selected) 2 else 1)
                        chip.setStrokeColor(Color.parseColor(if (selected) "#EA580C" else "#E2E8F0"))
                    }
                }
            }
        }

        btnSave.setOnClickListener {
            // A blank name stops here with an inline error. In add mode the trimmed name is also
            // used as the new category's id.
            val name = inputName.text?.toString()?.trim().orEmpty()
            if (name.isBlank()) {
                inputName.error = "Name is required"
                return@setOnClickListener
            }

            viewLifecycleOwner.lifecycleScope.launch {
                val current = category

                if (current == null) {
                    val preset = selectedPreset
                    val localPath = selectedImagePath

                    // A path counts only if its file still exists, so an empty path set by
                    // showPreset, or a deleted file, falls through to the icon branches.
                    val hasLocalImage = !localPath.isNullOrBlank() && File(localPath).exists()

                    // Exactly one of localImagePath and iconName is non-null. A local picture
                    // wins, then the selected preset, then a preset derived from the name.
                    categoryRepository.add(
                        categoryId = name,
                        name = name,
                        isActive = switchActive.isChecked,
                        defaultTaxId = null,
                        defaultDiscountId = null,
                        localImagePath = when {
                            hasLocalImage -> localPath
                            preset != null -> null
                            else -> null
                        },
                        iconName = when {
                            hasLocalImage -> null
                            preset != null -> preset.id
                            else -> CategoryCatalog.forName(name).id
                        }
                    )

                    Toast.makeText(requireContext(), "Category added", Toast.LENGTH_SHORT).show()

                } else {
                    // Edit mode passes selectedImagePath unchanged, so it can be an empty string
                    // after a preset was picked. The stored iconName is kept when no preset is
                    // selected, and the tax and discount ids are carried over from the loaded
                    // entity.
                    val safeImagePath = selectedImagePath

                    categoryRepository.update(
                        categoryId = current.id,
                        name = name,
                        isActive = switchActive.isChecked,
                        defaultTaxId = current.defaultTaxId,
                        defaultDiscountId = current.defaultDiscountId,
                        localImagePath = safeImagePath,
                        iconName = selectedPreset?.id ?: current.iconName
                    )

                    Toast.makeText(requireContext(), "Category updated", Toast.LENGTH_SHORT).show()
                }
                // The refresh signal goes to the activity's fragment manager under
                // products_refresh with an empty bundle, and only then does the sheet close.
                requireActivity().supportFragmentManager.setFragmentResult(
                    "products_refresh",
                    Bundle()
                )
                dismiss()
            }
        }
    }

    /**
     * Fills the form from category, then applies restored state. In edit mode the preview follows
     * a priority: an existing local file first, then the remote imageUrl. Next comes the stored
     * iconName preset, or a name-derived preset if that id is unknown. Last is a name-derived
     * preset.
     */
    private fun bindCategory(title: TextView, subtitle: TextView) {
        val current = category
        if (current == null) {
            title.text = "Add Category"
            subtitle.text = "Create a new product category"

            if (!restoredState) {
                switchActive.isChecked = true
            }

            // Add mode starts on the food preset, or on the first catalog preset if food is
            // absent.
            showPreset(CategoryCatalog.byId("food") ?: CategoryCatalog.presets.first())
        } else {
            val presetId = current.iconName
            val local = current.localImagePath
            val remote = current.imageUrl

            title.text = "Edit Category"
            subtitle.text = "Update category details"

            if (!restoredState) {
                inputName.setText(current.name)
                switchActive.isChecked = current.isActive
            }

            // This is set before the branches: the preset branches reset it to empty through
            // showPreset, while the remote-image branch leaves the entity's local path in place.
            selectedImagePath = local

            when {
                !local.isNullOrEmpty() && File(local).exists() -> {
                    showLocalImage(local)
                    clearChipSelection()
                }

                !remote.isNullOrBlank() -> {
                    txtPreviewLargeEmoji.visibility = View.GONE
                    imgPreviewLarge.visibility = View.VISIBLE
                    cardIconPreview.setCardBackgroundColor(Color.WHITE)

                    imgPreviewLarge.load(remote) {
                        crossfade(true)
                        transformations(CircleCropTransformation())
                    }

                    clearChipSelection()
                }

                !presetId.isNullOrEmpty() -> {
                    showPreset(CategoryCatalog.byId(presetId) ?: CategoryCatalog.forName(current.name))
                }

                else -> {
                    showPreset(CategoryCatalog.forName(current.name))
                }
            }
        }

        // Restored choices override what the branches above showed. A saved local file that still
        // exists wins and clears the preset; otherwise a saved preset id found in the catalog is
        // shown.
        if (restoredState) {
            val restoredPath = savedLocalImagePath
            val restoredPreset = savedPresetId?.let { CategoryCatalog.byId(it) }

            if (!restoredPath.isNullOrEmpty() && File(restoredPath).exists()) {
                selectedImagePath = restoredPath
                selectedPreset = null
                showLocalImage(restoredPath)
                clearChipSelection()
                return
            }

            if (restoredPreset != null) {
                showPreset(restoredPreset)
                if (restoredPath == "") {
                    selectedImagePath = ""
                }
            }
        }
    }

    /**
     * Names the camera target under filesDir/category_images from the category id (or a random
     * UUID in add mode) plus the current time in milliseconds, like id_<millis>.webp. It only
     * builds the File and creates the directory.
     */
    private fun createImageFile(): File {
        val dir = File(requireContext().filesDir, "category_images").apply { mkdirs() }
        val id = category?.id ?: UUID.randomUUID().toString()
        return File(dir, "${id}_${System.currentTimeMillis()}.webp")
    }

    /**
     * Gives every chip the neutral stroke, used when a picture rather than a preset is shown.
     */
    private fun clearChipSelection() {
        iconChips.forEach { (_, chip) ->
            chip.setStrokeWidth(1)
            chip.setStrokeColor(Color.parseColor("#E2E8F0"))
        }
    }

    private fun openGalleryFallback() {
        // Returns silently when the fragment is detached. If no app handles the image request, a
        // toast is shown instead of crashing.
        val ctx = context ?: return

        Toast.makeText(
            ctx,
            "Camera unavailable or permission denied. Choose a photo from gallery.",
            Toast.LENGTH_LONG
        ).show()

        try {
            pickGalleryLauncher.launch("image/*")
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                requireContext(),
                "No gallery app found on this device.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Only switches the preview to the file; callers set selectedImagePath and pendingPresetFlag
     * themselves, and selectedPreset is left untouched.
     */
    private fun showLocalImage(path: String) {
        txtPreviewLargeEmoji.visibility = View.GONE
        imgPreviewLarge.visibility = View.VISIBLE
        cardIconPreview.setCardBackgroundColor(Color.WHITE)

        imgPreviewLarge.load(File(path)) {
            crossfade(true)
            transformations(CircleCropTransformation())
        }
    }

    fun showPreset(preset: CategoryIconPreset) {
        // Showing a preset makes it the current choice and empties selectedImagePath, so any
        // picked picture is dropped from the pending save.
        selectedPreset = preset
        selectedImagePath = ""

        txtPreviewLargeEmoji.visibility = View.GONE
        imgPreviewLarge.visibility = View.VISIBLE

        // A bgTintHex that Color.parseColor rejects falls back to a fixed light tint instead of
        // throwing.
        cardIconPreview.setCardBackgroundColor(
            try {
                Color.parseColor(preset.bgTintHex)
            } catch (e: Exception) {
                Color.parseColor("#FFF7ED")
            }
        )

        imgPreviewLarge.load(preset.illustrationResId) {
            crossfade(true)
            transformations(CircleCropTransformation())
        }

        // The chip whose key equals the preset id gets the wider accent stroke and all others the
        // neutral one. Because map keys are unique, at most one chip looks selected.
        iconChips.forEach { (presetId, chip) ->
            val selected = presetId.equals(preset.id, ignoreCase = true)
            chip.setStrokeWidth(if (selected) 2 else 1)
            chip.setStrokeColor(
                Color.parseColor(if (selected) "#EA580C" else "#E2E8F0")
            )
        }
    }

    private fun showPresetGalleryPicker() {
        // Labels are mapped from the same array in the same order, so the dialog's item index
        // picks the matching preset.
        val presets = CategoryCatalog.presets.toTypedArray()
        val labels = presets.map { it.label }.toTypedArray()

        AlertDialog.Builder(requireContext())
            .setTitle("Choose category icon")
            .setItems(labels) { _, which ->
                showPreset(presets[which])
            }
            .show()
    }

    /**
     * The file and its FileProvider URI go into the pending fields before the camera starts, so
     * takePictureLauncher and saved state can read them back. photoFile is a captured var, so the
     * cleanup lambda deletes whatever file was assigned before a failure.
     */
    fun launchCamera() {
        val ctx = context ?: return
        var photoFile: File? = null

        val startCapture = {
            val file = createImageFile()
            photoFile = file

            val uri = FileProvider.getUriForFile(
                ctx,
                "${requireContext().packageName}.fileprovider",
                file
            )

            pendingPhotoFile = file
            pendingPhotoUri = uri

            takePictureLauncher.launch(uri)
        }
        // Drops the half-prepared capture before falling back to the gallery
        val clearPendingPhoto = {
            photoFile?.delete()
            pendingPhotoUri = null
            pendingPhotoFile = null
        }

        // FileProvider.getUriForFile throws IllegalArgumentException for a path outside its
        // configured roots. That and the other listed failures clear the pending capture and fall
        // back to the gallery.
        try {
            startCapture()
        } catch (e: SecurityException) {
            clearPendingPhoto()
            openGalleryFallback()
        } catch (e: ActivityNotFoundException) {
            clearPendingPhoto()
            openGalleryFallback()
        } catch (e: IOException) {
            clearPendingPhoto()
            openGalleryFallback()
        } catch (e: IllegalArgumentException) {
            clearPendingPhoto()
            openGalleryFallback()
        }
    }

    /**
     * Copies the content into a new file named like createImageFile's and returns its absolute
     * path. use closes both streams even when the copy throws.
     */
    private fun copyUriToLocal(uri: Uri): String {
        val dir = File(requireContext().filesDir, "category_images").apply { mkdirs() }
        val categoryId = category?.id ?: UUID.randomUUID().toString()
        val file = File(dir, "${categoryId}_${System.currentTimeMillis()}.webp")

        val stream = requireContext().contentResolver.openInputStream(uri)
            ?: throw IOException("No input stream")
        try {
            stream.use { input ->
                file.outputStream().buffered().use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: IOException) {
            file.delete()
            throw e
        }

        return file.absolutePath
    }

}

// The preset and repository calls under the names this sheet uses.
private fun CategoryCatalog.byId(id: String?) = findByKey(id)
private fun CategoryCatalog.forName(name: String) = resolveCategory(name)
private val CategoryCatalog.presets get() = categories

/** A new category; the shop's category record keeps no tax, discount or active flag of its own at creation. */
private suspend fun CategoryRepository.add(
    categoryId: String, name: String, isActive: Boolean, defaultTaxId: String?, defaultDiscountId: String?,
    localImagePath: String?, iconName: String?
) = createCategory(name, localImagePath, null, iconName)

private suspend fun CategoryRepository.update(
    categoryId: String, name: String, isActive: Boolean, defaultTaxId: String?, defaultDiscountId: String?,
    localImagePath: String?, iconName: String?
) = updateCategory(categoryId, name, localImagePath, null, iconName, isActive)

private val CategoryEntity.defaultTaxId: String? get() = null
private val CategoryEntity.defaultDiscountId: String? get() = null
