/*
 * Connects the labour-summary form in SummaryOfLabourRec to its inflated layout through
 * ButterKnife's Unbinder contract. The constructor looks up each required view by resource id,
 * casts it and writes it straight into the target's fields. It then wires click and focus
 * listeners that forward to the target's date picker, time picker and submit methods. References
 * to the three views that carry listeners are kept so unbind can detach those listeners later. The
 * constructor runs once per view hierarchy on the UI thread, and unbind may run only once after
 * it.
 */
package com.telvonor.muva.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvonor.muva.R;

/**
 * The type bound lets one binding serve SummaryOfLabourRec or any subclass; the target's bound
 * fields must be visible from this package because they are assigned directly.
 */
public class SummaryOfLabourRec_ViewBinding<T extends SummaryOfLabourRec> implements Unbinder {
  /**
   * Receives every bound view; it is set to null by unbind, and that null is how a second unbind
   * is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listeners set on the date field; the two fields below serve
   * the same purpose for the time field and the done button.
   */
  private View dateOfDeliveryView;

  private View timeOfDeliveryView;

  private View doneWithSummaryView;

  /**
   * Each lookup throws if the id is absent from source or the view has another class, and the
   * quoted description names the field or method in that error.
   */
  @UiThread
  public SummaryOfLabourRec_ViewBinding(final T target, View source) {
    this.target = target;

    target.deliveryStatus = Utils.findRequiredViewAsType(source, R.id.delivery_status, "field 'deliveryStatus'", Spinner.class);
    target.induced_labour = Utils.findRequiredViewAsType(source, R.id.induction_of_labour, "field 'induced_labour'", Spinner.class);
    target.labourDuration = Utils.findRequiredViewAsType(source, R.id.duration_of_labour, "field 'labourDuration'", EditText.class);
    target.numberOfEvs = Utils.findRequiredViewAsType(source, R.id.no_of_evs, "field 'numberOfEvs'", EditText.class);
    target.modeOfDelivery = Utils.findRequiredViewAsType(source, R.id.mode_of_deliver, "field 'modeOfDelivery'", Spinner.class);
    target.deliveryDuration = Utils.findRequiredViewAsType(source, R.id.delivery_duration, "field 'deliveryDuration'", EditText.class);
    target.AMSTL = Utils.findRequiredViewAsType(source, R.id.AMTSL, "field 'AMSTL'", Spinner.class);
    target.uterotonic = Utils.findRequiredViewAsType(source, R.id.uteroronic, "field 'uterotonic'", Spinner.class);
    target.placenta = Utils.findRequiredViewAsType(source, R.id.placenta, "field 'placenta'", Spinner.class);
    target.placentaWeight = Utils.findRequiredViewAsType(source, R.id.placentalWt, "field 'placentaWeight'", EditText.class);
    target.bloodLost = Utils.findRequiredViewAsType(source, R.id.bloodLoss, "field 'bloodLost'", EditText.class);
    target.pernial = Utils.findRequiredViewAsType(source, R.id.perineal, "field 'pernial'", Spinner.class);
    target.repair = Utils.findRequiredViewAsType(source, R.id.repair, "field 'repair'", Spinner.class);
    target.bpSystole = Utils.findRequiredViewAsType(source, R.id.bp_systole, "field 'bpSystole'", EditText.class);
    target.bpDiastole = Utils.findRequiredViewAsType(source, R.id.bp_diastole, "field 'bpDiastole'", EditText.class);
    target.pulse = Utils.findRequiredViewAsType(source, R.id.pulse, "field 'pulse'", EditText.class);
    target.temperature = Utils.findRequiredViewAsType(source, R.id.temp, "field 'temperature'", EditText.class);
    target.RR = Utils.findRequiredViewAsType(source, R.id.RR, "field 'RR'", EditText.class);
    target.baby = Utils.findRequiredViewAsType(source, R.id.baby_status, "field 'baby'", Spinner.class);
    target.birthWeight = Utils.findRequiredViewAsType(source, R.id.birth_weight, "field 'birthWeight'", EditText.class);
    target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", Spinner.class);
    target.apgarScore1Minute = Utils.findRequiredViewAsType(source, R.id.apgar_score_1_minute, "field 'apgarScore1Minute'", EditText.class);
    target.apgarScore5Minutes = Utils.findRequiredViewAsType(source, R.id.apgar_score__5_minutes, "field 'apgarScore5Minutes'", EditText.class);
    target.resuscitation = Utils.findRequiredViewAsType(source, R.id.resuscitation_HBB, "field 'resuscitation'", Spinner.class);
    target.vit_k_other_drugs = Utils.findRequiredViewAsType(source, R.id.vit, "field 'vit_k_other_drugs'", EditText.class);
    target.babyLength = Utils.findRequiredViewAsType(source, R.id.baby_length, "field 'babyLength'", EditText.class);
    target.drugsGiven = Utils.findRequiredViewAsType(source, R.id.drugs_given, "field 'drugsGiven'", EditText.class);
    target.deliveredBy = Utils.findRequiredViewAsType(source, R.id.delivered_by, "field 'deliveredBy'", Spinner.class);
    // The date field is looked up as a plain View first, so one reference can fill the target
    // field and the stored copy and take both listeners; the method appears twice in the
    // description because two listeners call it.
    View view = Utils.findRequiredView(source, R.id.date_of_delivery, "field 'dateOfDelivery', method 'showDatePickerDialog', and method 'showDatePickerDialog'");
    target.dateOfDelivery = Utils.castView(view, R.id.date_of_delivery, "field 'dateOfDelivery'", EditText.class);
    dateOfDeliveryView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before they reach the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePickerDialog(p0);
      }
    });
    // The focus flag p1 is ignored, so the picker method runs both when the field gains focus and
    // when it loses it.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.showDatePickerDialog(p0);
      }
    });
    // Wired the same way as the date field, but forwarding to the time picker; losing focus also
    // triggers it.
    view = Utils.findRequiredView(source, R.id.time_of_delivery, "field 'timeOfDelivery', method 'showTimePickerDialog', and method 'showTimePickerDialog'");
    target.timeOfDelivery = Utils.castView(view, R.id.time_of_delivery, "field 'timeOfDelivery'", EditText.class);
    timeOfDeliveryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTimePickerDialog(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.showTimePickerDialog(p0);
      }
    });
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes_summary_of_labour, "field 'notes'", EditText.class);
    // The done button has no field in the target and is bound only for its click, which submits
    // through takeSummaryOfLabour.
    view = Utils.findRequiredView(source, R.id.done_with_summary_of_labour, "method 'takeSummaryOfLabour'");
    doneWithSummaryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeSummaryOfLabour(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.deliveryStatus = null;
    target.induced_labour = null;
    target.labourDuration = null;
    target.numberOfEvs = null;
    target.modeOfDelivery = null;
    target.deliveryDuration = null;
    target.AMSTL = null;
    target.uterotonic = null;
    target.placenta = null;
    target.placentaWeight = null;
    target.bloodLost = null;
    target.pernial = null;
    target.repair = null;
    target.bpSystole = null;
    target.bpDiastole = null;
    target.pulse = null;
    target.temperature = null;
    target.RR = null;
    target.baby = null;
    target.birthWeight = null;
    target.sex = null;
    target.apgarScore1Minute = null;
    target.apgarScore5Minutes = null;
    target.resuscitation = null;
    target.vit_k_other_drugs = null;
    target.babyLength = null;
    target.drugsGiven = null;
    target.deliveredBy = null;
    target.dateOfDelivery = null;
    target.timeOfDelivery = null;
    target.notes = null;

    // The anonymous listeners capture the target, so they are removed before the stored views are
    // dropped.
    dateOfDeliveryView.setOnClickListener(null);
    dateOfDeliveryView.setOnFocusChangeListener(null);
    dateOfDeliveryView = null;
    timeOfDeliveryView.setOnClickListener(null);
    timeOfDeliveryView.setOnFocusChangeListener(null);
    timeOfDeliveryView = null;
    doneWithSummaryView.setOnClickListener(null);
    doneWithSummaryView = null;

    // Nulling target last marks the binding as cleared for the check at the top.
    this.target = null;
  }
}
