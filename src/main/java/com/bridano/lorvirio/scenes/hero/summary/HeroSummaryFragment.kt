/*
 * Runs the hero summary screen, where the user types a name, picks a gender, and opens other
 * screens to choose a type and a character. The views are bound in onCreateView. All hero state
 * lives in the host activity's intent: it is written through updateHeroData and read back through
 * extractHeroData, so other screens and the presenter see the same data. The presenter is attached
 * and started on every resume and stopped in onDestroy. It calls back into showHeroData,
 * showTypes, showCharacters, showError and showHeroSaved. Sections appear in steps: gender and
 * type once a name exists, the character section once a type is set, and the save button once a
 * character is set.
 */
package com.bridano.lorvirio.scenes.hero.summary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.analytics.Analytics
import app.dialog.DialogBuilder
import app.extensions.fadeIn
import app.extensions.findNavController
import app.extensions.isAtLeast
import app.extensions.navigateIfAt
import app.extensions.putHeroId
import app.extensions.putStringArg
import app.extensions.setEnabledState
import app.extensions.setOnClickAction
import app.extensions.setValidateButtonState
import app.extensions.setVisibleAnimated
import app.extensions.updateVisibility
import app.magician.Gender
import app.selector.GenderSelectorAdapter
import app.text.CharInputFilter
import ui.touch.TouchHandler
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.HeroCharacter
import com.bridano.lorvirio.scenes.book.models.HeroData
import com.bridano.lorvirio.scenes.hero.HeroActivity
import com.bridano.lorvirio.scenes.hero.HeroActivity.Companion.extractHeroData
import com.bridano.lorvirio.scenes.hero.HeroActivity.Companion.updateHeroData
import com.bridano.lorvirio.utils.addLifecycleCallback
import com.bridano.lorvirio.utils.finishWithResult
import com.bridano.lorvirio.utils.focusAndShowKeyboardFromFragment
import com.bridano.lorvirio.utils.hideKeyboardFromFragment
import com.bridano.lorvirio.views.edittext.ValidationEditText
import com.bridano.lorvirio.views.selector.HorizontalSelectorView
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import hero.summary.HeroSummaryFragmentDirections
import hero.summary.HeroSummaryPresenter
import hero.summary.HeroSummaryView
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class HeroSummaryFragment : Fragment(), HeroSummaryView {
    val presenter by inject<HeroSummaryPresenter>()

    /**
     * Set on the first run of the lifecycle callback in onViewCreated, so the name field is
     * revealed and focused only once per fragment instance.
     */
    private var nameFocused = false
    /**
     * Becomes true on the first showHeroData call that finds a type; later calls show the
     * character section at once, without the delayed fade.
     */
    private var characterGroupShown = false

    private lateinit var genderGroup: ViewGroup
    private lateinit var genderView: HorizontalSelectorView
    private var heroNameGroup: ViewGroup? = null
    private lateinit var heroNameValidateEditText: ValidationEditText
    private lateinit var heroNameValidateEditTextInput: AppCompatEditText
    private lateinit var heroTypeGroup: ViewGroup
    private lateinit var heroTypeSelection: ViewGroup
    private lateinit var heroTypeBigText: AppCompatTextView
    private lateinit var heroTypeName: AppCompatTextView
    private lateinit var heroTypeImage: ShapeableImageView
    private lateinit var heroCharacterGroup: ViewGroup
    private lateinit var heroCharacterInput: AppCompatEditText
    private lateinit var validateButton: MaterialButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_summary, container, false)

        root.findViewById<ViewGroup>(R.id.hero_body).setEnabledState(applyToChildren = true)

        heroNameGroup = root.findViewById(R.id.hero_name)
        heroNameValidateEditText = root.findViewById(R.id.hero_name_input)
        // The properties below are set on the inner edit text of the ValidationEditText, found by
        // R.id.editText, not on the wrapper.
        heroNameValidateEditTextInput = heroNameValidateEditText.findViewById(R.id.editText)
        heroNameValidateEditTextInput.setHint(getString(R.string.magician_hero_name_hint))
        heroNameValidateEditTextInput.maxLines = 1
        heroNameValidateEditTextInput.isSingleLine = true
        heroNameValidateEditTextInput.imeOptions = EditorInfo.IME_ACTION_DONE
        // Names are capped at 20 characters. The lambda tests each character alone as a
        // one-character string and is true when it falls in the forbiddenCharsRegex class.
        heroNameValidateEditTextInput.filters = arrayOf(
            InputFilter.LengthFilter(20),
            CharInputFilter { c -> forbiddenCharsRegex.matches(c.toString()) }
        )
        heroNameValidateEditText.onValidateClick = {
            showNextSections()
        }
        (activity as HeroActivity).addTouchListener(heroNameValidateEditText, object : TouchHandler.TouchListener {
            override fun onTouch(view: View, event: MotionEvent) {
                showNextSections()
                heroNameValidateEditText.validate()
                hideKeyboardFromFragment()
            }
        })

        genderGroup = root.findViewById(R.id.gender_group)
        genderView = root.findViewById(R.id.gender_spinner_selector)
        genderView.setAdapter(GenderSelectorAdapter())
        // Starts at NO_MATTER; showHeroData later moves the selector to the stored gender if one
        // exists.
        genderView.selectPosition(Gender.NO_MATTER.position)
        // Maps the selected position back to a Gender; a position that matches no entry falls back
        // to NO_MATTER, which is then both logged and stored.
        genderView.onItemSelected = { position ->
            val gender = Gender.entries.firstOrNull { it.position == position } ?: Gender.NO_MATTER
            Analytics.DEFAULT.logEvent(
                "magician_custom_hero_gender_click", Bundle().putStringArg(
                    "value", when (gender) {
                        Gender.MALE -> "male"
                        Gender.FEMALE -> "female"
                        Gender.NO_MATTER -> "no_matter"
                    }
                )
            )
            activity?.intent?.updateHeroData { this.gender = gender }
            true
        }
        heroTypeGroup = root.findViewById(R.id.hero_type_group)
        heroTypeSelection = root.findViewById<ViewGroup>(R.id.hero_type_selection).apply {
            // The presenter decides what to do next; in this view that is showTypes, which
            // navigates to the type screen.
            setOnClickListener {
                it.setVisibleAnimated(true)
                presenter.onTypeClick()
            }
        }
        heroTypeBigText = heroTypeSelection.findViewById(R.id.text)
        heroTypeName = heroTypeSelection.findViewById(R.id.hero_type_name)
        heroTypeImage = heroTypeSelection.findViewById(R.id.hero_type_image)
        heroCharacterGroup = root.findViewById(R.id.hero_character)
        heroCharacterInput = root.findViewById(R.id.hero_character_input)
        // The character field works as a button; the presenter can answer with showCharacters.
        heroCharacterInput.setOnClickAction(presenter::onCharacterClick)
        validateButton = root.findViewById(R.id.hero_save_button)
        // The name is saved into the intent before getHeroData is read, so validateHero gets the
        // latest typed name. Nothing is validated when there is no activity or intent.
        validateButton.setOnClickListener {
            Analytics.DEFAULT.logEvent("magician_custom_hero_save_click")
            saveHeroName()
            getHeroData()?.let(presenter::validateHero)
        }

        return root
    }

    /**
     * The presenter is attached on every resume but stopped only here, so attachView and start can
     * run many times for one instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.stop()
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.magician_summary_title)
        // Attaching comes before start so that any callback fired by start already has a view.
        presenter.attachView(this)
        presenter.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addLifecycleCallback {
            if (!nameFocused) {
                nameFocused = true
                heroNameValidateEditText.setVisibleAnimated()
                focusAndShowKeyboardFromFragment(heroNameValidateEditText)
            }
        }
    }

    private fun showNextSections() {
        val heroName = heroNameValidateEditText.getText()
        // The length check uses the raw text, so a name of two spaces (length 2) still reveals the
        // sections, even though saveHeroName stores it trimmed to an empty string.
        if (heroName != null && heroName.length.isAtLeast(1)) {
            // The visibility checks stop the fade-in from replaying on every later validation.
            if (genderGroup.isVisible.not()) {
                genderGroup.fadeIn()
                genderGroup.setVisibleAnimated(true)
            }
            if (heroTypeGroup.isVisible.not()) {
                heroTypeGroup.fadeIn()
                heroTypeSelection.setVisibleAnimated(true)
            }
        }
        // The name is saved even when empty, so the stored name is no longer null and showHeroData
        // will show the sections.
        saveHeroName()
    }

    private fun saveHeroName() {
        // Stores the trimmed input text as the hero name in the activity intent.
        activity?.intent?.updateHeroData { name = heroNameValidateEditText.getText().toString().trim() }
    }

    /**
     * Null when the fragment has no activity or the activity has no intent.
     */
    private fun getHeroData(): HeroData? = activity?.intent?.extractHeroData()
    private fun getHeroGender(): Gender? = getHeroData()?.gender

    /**
     * Rebuilds the whole screen from the intent on every call, so it can run repeatedly. For
     * example, it runs after returning from the type or character screen.
     */
    override fun showHeroData() {
        val heroData = getHeroData()
        val gender = heroData?.gender
        val name = heroData?.name
        val type = heroData?.type
        val character = heroData?.character

        // A non-null name, even an empty one, is enough to show the gender and type sections.
        heroTypeGroup.updateVisibility(name != null, true)
        if (gender != null) {
            genderView.selectPosition(gender.position)
        }
        genderGroup.updateVisibility(name != null, true)
        // With no type chosen, the card shows a gray placeholder, the default title and a prompt
        // to select.
        if (type == null) {
            heroTypeImage.setBackgroundColor(ContextCompat.getColor(get<Context>(), R.color.background_gray))
            heroTypeName.setText(R.string.magician_hero_magician)
            heroTypeBigText.visibility = View.VISIBLE
            heroTypeBigText.setText(R.string.magician_hero_summary_select_character)
            heroTypeBigText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
        } else {
            heroTypeImage.setImageResource(type.drawableRes)
            heroTypeImage.isVisible = true
            heroTypeBigText.visibility = View.INVISIBLE
            heroTypeName.setText(type.titleRes)
            if(characterGroupShown) {
                heroCharacterGroup.visibility = View.VISIBLE
            } else {
                // The first time, the character section is revealed after a short delay.
                characterGroupShown = true
                // The delay is 300 ms on the main looper.
                Handler(Looper.getMainLooper()).postDelayed({
                    heroCharacterGroup.fadeIn()
                    heroCharacterInput.setVisibleAnimated(true)
                }, 300)
            }
        }
        // With no character, the input is cleared and the save button state is left to
        // setValidateButtonState; once a character exists, the button fades in.
        if (character == null) {
            heroCharacterInput.setText("")
            validateButton.setValidateButtonState()
        } else {
            // The character title depends on the stored gender, so changing the gender changes
            // this text on the next showHeroData.
            heroCharacterInput.setText(character.title(getHeroGender()))
            validateButton.fadeIn()
        }
    }

    override fun showTypes() {
        // Nothing happens when findNavController returns null. Otherwise the navigation goes
        // through navigateIfAt with R.id.heroFragment.
        findNavController()?.navigateIfAt(
            R.id.heroFragment, HeroSummaryFragmentDirections.actionFragmentHeroToType()
        )
    }

    /**
     * The error is logged even when the fragment is detached; the dialog is shown only when an
     * activity exists.
     */
    override fun showError(error: String) {
        Analytics.DEFAULT.logEvent("magician_hero_creation_error")
        activity?.let {
            DialogBuilder(it)
                .setTitleRes(R.string.magician_error_title)
                .setMessage(error)
                .setButton1(R.string.btn_ok)
                .show()
        }
    }

    override fun showCharacters(characters: List<HeroCharacter>) {
        // Hides the keyboard before leaving, so it does not stay open over the character screen.
        hideKeyboardFromFragment()

        findNavController()?.navigateIfAt(
            R.id.heroFragment,
            HeroSummaryFragmentDirections.actionFragmentHeroToCharacter()
        )
    }

    override fun showHeroSaved(heroId: String) {
        // Ends the host activity and returns the saved hero id in the result intent.
        activity?.finishWithResult(Intent().putHeroId(heroId))
    }

    companion object {
        /**
         * A character class of symbols and the digits 0-9, used by the name input filter above.
         */
        private val forbiddenCharsRegex = "[$€&~+_,:;={}?@#|'\"<>.^*()%!0-9]"
            .toRegex()
    }
}
