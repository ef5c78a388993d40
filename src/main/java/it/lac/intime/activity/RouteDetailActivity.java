/*
 * Runs one stop of a delivery route on screen: it picks the stop by a saved sequence number, shows
 * an info page and a proof-of-delivery page in two tabs, and takes the driver through arrival,
 * photos, signatures and departure. The arrived button stamps the arrival time, reorders the stops
 * by actual arrival and reports them. The next button checks for reserves, stamps the departure,
 * stores status and POD data, reports the stop and its skipped predecessors, then loads the next
 * SCHEDULED stop or closes. Routes are read and saved through DataManager and reported through
 * RouteService, while the pages share form values and the reserve list through the MapViewModel's
 * selected map. initTabLayout rebuilds the pages whenever the stop or enableNextButton changes,
 * because they read these values only when created.
 */
package it.lac.intime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import it.lac.intime.R;
import it.lac.intime.enums.DeliveryStatus;
import it.lac.intime.enums.TruckType;
import it.lac.intime.fragments.InfoFragment;
import it.lac.intime.fragments.PassDataInterface;
import it.lac.intime.fragments.PodFragment;
import it.lac.intime.service.DataManager;
import it.lac.intime.service.RouteService;
import it.lac.intime.utils.AndroidSignatureView;
import it.lac.intime.utils.DateUtils;
import it.lac.intime.utils.MapViewModel;
import it.lac.intime.vo.Attachment;
import it.lac.intime.vo.Route;
import it.lac.intime.vo.RouteRow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * Implements PassDataInterface so the POD page can pass its scanned data (setPodMap) and its
 * furthest step (setLastStepEnabled) back here; both are written into the selected stop on
 * departure or in onDestroy.
 */
public class RouteDetailActivity extends AppCompatActivity implements PassDataInterface {

    /**
     * Kept as a field so lambdas and dialog builders can use the activity as a Context.
     */
    private Context context = this;
    private Route route;
    /**
     * The stop being worked on. It is set in onCreate and replaced by the next SCHEDULED stop when
     * the driver departs; it becomes null after the last stop, which also stops onDestroy from
     * saving.
     */
    private RouteRow selectedRow;

    /**
     * Display flags filled in onCreate, some from the route and the rest from the "detail"
     * SharedPreferences. Each defaults to false when the preference is missing.
     */
    private Boolean enableFinalCustomersHours;
    /**
     * True once the driver has arrived at the selected stop and may depart; passed to both pages
     * and used to decide which buttons are visible.
     */
    private Boolean enableNextButton;
    private Boolean enableHere;
    private Boolean enableMaps;
    private Boolean isSuperDriver;
    private Boolean signatureArrivalWarehouse;
    private Boolean signatureDepartureWarehouse;
    private Boolean showAttachments;
    private Boolean showBarcode;
    private Boolean showArrivalDeparture;
    private Boolean showCompartments;
    private Boolean showCustomerNotes;
    private Boolean showEdas;
    private Boolean showQuantity;
    private Boolean showRfid;
    private Boolean showSeal;
    private Boolean showSignature;

    private AppCompatAutoCompleteTextView status;
    private TextInputEditText customerName;
    private TextInputEditText interval;
    private TextInputEditText customerAddress;
    private TextInputEditText phoneNumber;
    private TextInputEditText attachment;
    private TextInputEditText arrivalTime;
    private TextInputEditText effectiveArrivalTime;
    private TextInputEditText effectiveQuantity;
    private TextInputEditText orderCode;
    private TextInputEditText newSeal;
    private TextInputEditText notes;
    private TextInputEditText pallets;

    private TextInputLayout customerAddressTextInputLayout;
    private TextInputLayout orderCodeTextInputLayout;
    private TextInputLayout phoneNumberTextInputLayout;
    private TextInputLayout statusTextInputLayout;

    private FloatingActionButton arrivedButton;
    private FloatingActionButton attachmentButton;
    private FloatingActionButton nextButton;
    private FloatingActionButton signatureButton;

    /**
     * Packages expected at this stop, loaded by trip code from RouteService's delivered barcodes
     * and RFIDs. Each entry's "code" value is used when building the missing-packages reserve.
     */
    private List<Map<String,String>> deliveryList;
    /**
     * POD data from the POD page; the departure check reads podMap.get("delivery").get("expected")
     * entries with "code" and "status" keys. It is null until the page sends data, and that null
     * state decides how missing packages are computed.
     */
    private Map<String,Map<String,List<Map<String,String>>>> podMap;

    private MapViewModel mapViewModel;

    /**
     * Absolute path of the temp file the camera writes to; set by createImageFile and read back in
     * onActivityResult.
     */
    private String currentPhotoPath;
    /**
     * Highest POD step reported by the POD page; only ever raised by setLastStepEnabled, reset to
     * null on departure, and saved on the stop in onDestroy.
     */
    private Integer lastStepEnabled;
    private TabLayout tabLayout;
    private DeliveryStatus selectedStatus;

    /**
     * Request code that lets onActivityResult tell the camera result apart from other results.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private int previousTabPosition = -1; // Posizione precedente del tab selezionato
    private boolean toastShownAfterUnlock = false;

    // Metodo per impostare il titolo con l'index
    private void setTitle(RouteRow routeRow) {
        // Title is the localized "stop" word, the stop's index and, when the type isn't blank, ":
        // type"; for example index 3 with type PARTENZA gives "<stop> 3: PARTENZA", and a blank
        // type gives "<stop> 3".
        setTitle(getResources().getString(R.string.stop) + " " + routeRow.getIndex() + (StringUtils.isNotBlank(routeRow.getType()) ? ": " + routeRow.getType() : ""));
    }

    // Metodo privato per aggiornare la sequenza delle soste nel percorso
    private void updateSequence(Route route) {

        // Aggiornamento della sequenza delle soste per assicurarle ordinate in modo consecutivo
        // Riordina le RouteRow in base all'orario di arrivo effettivo, altrimenti a quello previsto.
        route.setRouteRows(new ArrayList<>(route.getRouteRows()
                .stream()
                .sorted((rowA, rowB) -> {
                    // Stops already reached sort first, in order of actual arrival; stops not yet
                    // reached follow, in planned arrival order.
                    Date arrivalTimeA = rowA.getEffectiveArrivalTime();
                    Date arrivalTimeB = rowB.getEffectiveArrivalTime();

                    // Compara effectiveArrivalTime se disponibile su entrambe le soste
                    if (arrivalTimeA != null && arrivalTimeB != null) {
                        return arrivalTimeA.compareTo(arrivalTimeB);
                    } else if (arrivalTimeA != null) {
                        return -1; // Se rowA ha arrivalTime, allora viene prima
                    } else if (arrivalTimeB != null) {
                        return 1; // Se rowB ha arrivalTime, allora viene prima
                    }

                    // Se nessuna delle due soste ha un effectiveArrivalTime, confronta arrivalTime
                    return rowA.getArrivalTime().compareTo(rowB.getArrivalTime());
                })
                .collect(Collectors.toList())));

        // Lista delle RouteRows nel nuovo ordine
        List<RouteRow> originalOrder = route.getRouteRows();

        // Salva l'ordine attuale (sequence e index) in una lista di mappe
        List<Map<String, Integer>> originalIndices = originalOrder.stream()
                .map(row -> {
                    // Pairs each row's index with its sequence, then sorts the pairs by index so
                    // the smallest index comes first.
                    Map<String, Integer> indicesMap = new HashMap<>();
                    indicesMap.put("index", row.getIndex());     // Salva l'attuale index
                    indicesMap.put("sequence", row.getSequence()); // Salva l'attuale sequence
                    return indicesMap;
                })
                .sorted(Comparator.comparing(map -> map.get("index"))) // Riordina per index
                .collect(Collectors.toList());

        // Assegna gli indici utilizzando i valori salvati in `originalIndices`
        originalOrder.forEach(row -> {
            // The row at position p gets the p-th smallest index with its paired sequence. For
            // example, rows A(1,10), B(2,20), C(3,30) sorted as C, A, B become C(1,10), A(2,20),
            // B(3,30), so numbering follows actual arrival order.
            Map<String, Integer> indices = originalIndices.get(originalOrder.indexOf(row));
            row.setIndex(indices.get("index"));     // Imposta il nuovo index
            row.setSequence(indices.get("sequence")); // Imposta la sequence originale
        });

        // Salva il percorso aggiornato
        DataManager.saveRoute(this, route);

        // Aggiorna il titolo della sosta selezionata
        setTitle(selectedRow);
    }

    /**
     * Handler for the arrived button. It turns the stop from waiting into in progress, reorders
     * the stops and reports the arrival together with any earlier stops that were never sent.
     */
    public void arrivedButtonPressed(View view){

        // Refreshes the view references before toggling the buttons below.
        init();
        if(getReserves() != null) {
            // Clears reserves left in the shared map so the new stop starts with none.
            getReserves().clear();
        }
        arrivedButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (attachmentButton != null && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // The photo button is shown only on devices with a camera and when the route allows
            // attachments.
            attachmentButton.setVisibility((BooleanUtils.isTrue(showAttachments)) ? View.VISIBLE : View.GONE);
        }
        // With seals enabled the signature button starts disabled; nothing in this class enables
        // it again.
        signatureButton.setEnabled(BooleanUtils.isNotTrue(showSeal));
        signatureButton.setVisibility((!BooleanUtils.isTrue(showSignature)) ? View.GONE : View.VISIBLE);

        // inserisco l'ora di arrivo
        selectedRow.setEffectiveArrivalTime(new Date());
        // Must be true before initTabLayout below, since the rebuilt pages take enableNextButton
        // from the adapter's parameters.
        enableNextButton = true;

        // Aggiorna la sequenza delle soste in modo coerente con l'ordine effettivo di arrivo.
        updateSequence(route);
        initTabLayout();

        // Recupera il percorso aggiornato dal servizio DataManager
        route = DataManager.getRoute(context);

        // Inizializza una lista mutabile per tenere traccia delle soste che hanno saltato lo stato SCHEDULED
        List<RouteRow> skippedRoutesInScheduled = new ArrayList<>();

        // Estrai e salva tutte le soste in un elenco
        List<RouteRow> list = route.getRouteRows();

        // The selected stop always goes first in the list sent to the server.
        skippedRoutesInScheduled.add(selectedRow);

        // Itera sulla lista di soste per trovare quelle da aggiungere a skippedRoutesInScheduled
        for(RouteRow routeRow : list) {

            // Se la routeRow ha una sequenza minore rispetto a quella selezionata e il flag 'notSent' è true,
            // significa che la sosta ha saltato lo stato SCHEDULED
            if (routeRow.getSequence() < selectedRow.getSequence() && BooleanUtils.isTrue(routeRow.getNotSent())) {
                // Aggiunge la routeRow alla lista di quelle che hanno saltato lo stato SCHEDULED
                skippedRoutesInScheduled.add(routeRow);
            } else if (routeRow.getId().equals(selectedRow.getId())) {
                // Se la routeRow è quella selezionata, la aggiorna nella lista originale
                list.set(list.indexOf(routeRow), selectedRow);

                // Salva l'aggiornamento nel DataManager
                DataManager.saveRoute(context, route);
            }
        }

        // Aggiorna lo stato delle consegne chiamando il metodo updateDeliveryStatus del servizio RouteService
        RouteService.updateDeliveryStatus(
                context,
                this,
                skippedRoutesInScheduled,   // Passa la lista aggiornata
                route.getId(),              // Id del percorso
                route.getTruck().getTruckCode(), // Codice del camion
                true,
                true
        );

        // Controlla se c'è una sosta successiva nella lista attuale
        if(getNextRow(list, selectedRow.getId()) == null) {

            // When no other SCHEDULED stop remains, the next button shows the done-all icon to
            // mark the final departure.
            nextButton.setImageResource(R.drawable.done_all_24);
        }

        // nascondiamo il pulsante per la firma se non consentito.
        if (BooleanUtils.isNotTrue(signatureArrivalWarehouse) && (StringUtils.isBlank(selectedRow.getType()) || selectedRow.getType().compareTo("RIENTRO") == 0)) {
            // A blank type matches both checks. The first branch hides the button for return
            // (RIENTRO) or untyped stops when arrival signatures are off; the else-branch does the
            // same for departure (PARTENZA) stops when departure signatures are off.
            signatureButton.setVisibility(View.GONE);
        } else if (BooleanUtils.isNotTrue(signatureDepartureWarehouse) && (StringUtils.isBlank(selectedRow.getType()) || selectedRow.getType().compareTo("PARTENZA") == 0)) {
            signatureButton.setVisibility(View.GONE);
        }
    }

    private byte[] getDownSizedImageBytes(Bitmap bitmap, Integer scaledWidth, Integer scaledHeight) {

        // Filtered scaling to the given size, then JPEG at quality 100; the result is the raw
        // bytes that get Base64-encoded.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        return os.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each side of the photo is divided by this; for example a 4000x3000 capture is stored as
        // 1000x750.
        int SCALE = 4;

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Reads back the full-size photo the camera wrote to the temp file from
            // createImageFile.
            Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath);
            String encodedImage;

            encodedImage = Base64.encodeToString(getDownSizedImageBytes(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE), Base64.DEFAULT);

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The name joins the stop's sequence and the number of attachments already present, so
            // a third photo on stop 3 becomes "Tappa3_2_<timestamp>.JPEG".
            String fileName = "Tappa" + selectedRow.getSequence().toString() + "_" + selectedRow.getAttachments().size() + "_" + timeStamp + ".JPEG";

            Attachment attachment = new Attachment();
            attachment.setFileName(fileName);
            attachment.setContentType("image/jpeg");
            attachment.setFileBase64(encodedImage);

            // takePhoto makes sure the attachments list exists before the camera starts, so this
            // add has a list to write to.
            selectedRow.getAttachments().add(attachment);

            // mostriamo il nome del file nel campo degli allegati
            TextInputEditText attachmentInputEditText = findViewById(R.id.attachment);
            this.attachment = attachmentInputEditText;
            if (attachmentInputEditText != null) {
                // Adds the name to the attachments field, with a comma separator when the field
                // already has text.
                attachmentInputEditText.append(StringUtils.isNotBlank(attachmentInputEditText.getText()) ? ", " + fileName : fileName);
            }
        }
    }

    /**
     * Reads the "reserve" list from the shared selected map. It returns null until setReserve
     * creates the list, so callers null-check it.
     */
    private List<Map<String,String>> getReserves() {
        return (List<Map<String,String>>) mapViewModel.getSelectedMap().getValue().get("reserve");
    }

    private String getTypeString(String type) {
        // Turns a reserve type key into its localized label. Unknown types give null, and such
        // reserves then have no typeString and are left out of the reserves dialog.
        switch (type) {
            case "deliveryUnexpectedPackages": return getString(R.string.unexpected_packages);
            case "deliveryMissingPackages": return getString(R.string.missing_packages);
            case "partiallyDelivered": return getString(R.string.partially_delivered);
            case "missingDriverSignature": return getString(R.string.missing_driver_signature);
            case "missingCustomerSignature": return getString(R.string.missing_customer_signature);
            default: return null;
        }
    }

    /**
     * Keeps at most one reserve per type: an existing entry of the same type is updated in place
     * through putAll, otherwise a new entry is added, and the list itself is created in the view
     * model on first use.
     */
    private void setReserve(String description, String type) {

        // recuperiamo le riserve già presenti
        List<Map<String,String>> reserveList = getReserves();
        Map<String,String> reserveMap = new HashMap<>();
        reserveMap.put("description", description);
        reserveMap.put("type", type);
        if (StringUtils.isNotBlank(getTypeString(type))) {
            reserveMap.put("typeString", getTypeString(type));
        }

        if (reserveList != null) {
            Map<String,String> oldReserveMap = reserveList.stream()
                    .filter(reserve -> type.compareTo(reserve.get("type")) == 0)
                    .findFirst().orElse(null);
            if (oldReserveMap != null) {
                // putAll overwrites description, type and typeString in the existing map, so the
                // entry keeps its position in the list.
                oldReserveMap.putAll(reserveMap);
            } else {
                reserveList.add(reserveMap);
            }
        } else {
            // First reserve: stores a new mutable list under "reserve", which later getReserves
            // calls return and change in place.
            mapViewModel.addValue("reserve", Stream.of(reserveMap).collect(Collectors.toList()));
        }
    }

    private void removeReserve(String type) {
        if (getReserves() != null) {
            // Removes every reserve of the given type; nothing happens when no list exists yet.
            getReserves().removeIf(reserve -> type.compareTo(reserve.get("type")) == 0);
        }
    }

    /**
     * Returns the first row, in list order, that is still SCHEDULED and is not the current stop,
     * or null when none is left. Because rows are kept sorted by updateSequence, this is the next
     * stop to serve.
     */
    private RouteRow getNextRow(List<RouteRow> routeRowList, Long currentId) {
        return routeRowList.stream()
                .filter(routeRow -> DeliveryStatus.SCHEDULED.compareTo(routeRow.getStatus()) == 0 && currentId.compareTo(routeRow.getId()) != 0)
                .findFirst().orElse(null);
    }

    /**
     * Departure logic. With needValidation it first builds the reserves and, if any exist, asks
     * for confirmation; the confirm button calls back with false, which skips the checks and does
     * the departure. A stop without an arrival time gets an error dialog that closes the activity.
     */
    private void nextButtonPressed(Boolean needValidation) {

        init();

        // The info page's form values (quantity, pallets, seal, notes, status), shared through the
        // view model.
        Map<String,String> selectedMap = mapViewModel.getSelectedMap().getValue();

        // inserisco l'ora di partenza solo se c'è già stata una precedente inserita ossia l'ora di arrivo
        if (selectedRow.getEffectiveArrivalTime() != null) {

            // usiamo la quantita' indicata al tab info
            String effectiveQuantityString = selectedMap.get("effectiveQuantity");

            String palletsString = selectedMap.get("pallets");

            String newSeal = selectedMap.get("newSeal");

            String deliveryNotes = selectedMap.get("notes");

            if (BooleanUtils.isTrue(needValidation)) {

                if (BooleanUtils.isTrue(showRfid) || BooleanUtils.isTrue(showBarcode)) {

                    // With no expected packages, any earlier missing-packages reserve is dropped.
                    if (deliveryList != null && !deliveryList.isEmpty()) {
                        if(podMap == null) {

                            // No POD data from the page yet, so every expected package counts as
                            // missing; codes are joined with ";" such as "A1;B2".
                            setReserve(
                                    deliveryList.stream()
                                            .map(selectedPackage -> selectedPackage.get("code"))
                                            .collect(Collectors.joining(";")),
                                    "deliveryMissingPackages"
                            );
                        } else if(podMap.get("delivery") != null &&
                                podMap.get("delivery").get("expected") != null &&
                                podMap.get("delivery").get("expected")
                                .stream()
                                .anyMatch(barcode -> StringUtils.isBlank(barcode.get("status")))) {

                            // Only expected POD entries with a blank status are missing; for
                            // example entries A1 (status set), B2 and C3 (blank) give "B2;C3".
                            setReserve(
                                    podMap
                                            .get("delivery")
                                            .get("expected")
                                            .stream()
                                            .filter(barcode -> StringUtils.isBlank(barcode.get("status")))
                                            .map(selectedPackage -> selectedPackage.get("code"))
                                            .collect(Collectors.joining(";")),
                                    "deliveryMissingPackages"
                            );

                        }

                    } else {
                        removeReserve("deliveryMissingPackages");
                    }
                } else {
                    removeReserve("deliveryMissingPackages");
                }

                // Any quantity typed on the info page counts as a partial delivery, and the typed
                // value becomes the reserve's description.
                if (StringUtils.isNotBlank(effectiveQuantityString)) {
                    setReserve(effectiveQuantityString, "partiallyDelivered");
                } else {
                    removeReserve("partiallyDelivered");
                }

                if (BooleanUtils.isTrue(showSignature)) {

                    // Used only by the third branch of the check below, which needs a later
                    // SCHEDULED stop to exist.
                    RouteRow nextTappa = getNextRow(this.route.getRouteRows(), selectedRow.getId());

                    // verifichiamo le firme solo per le soste che le prevedono:
                    // tipo è "" o PARTENZA e il warehouse ha abilitato la firma in partenza
                    // tipo è "" o RIENTRO e il warehouse ha abilitato la firma al rientro
                    // tipo diverso da PARTENZA e RIENTRO, esiste una tappa dopo e la sosta corrente ha index > 0
                    if (BooleanUtils.isTrue(signatureDepartureWarehouse) &&
                            (StringUtils.isBlank(selectedRow.getType()) || selectedRow.getType().compareTo("PARTENZA") == 0) ||
                            BooleanUtils.isTrue(signatureArrivalWarehouse) &&
                                    (StringUtils.isBlank(selectedRow.getType()) || selectedRow.getType().compareTo("RIENTRO") == 0) ||
                            (StringUtils.isNotBlank(selectedRow.getType()) && !Arrays.asList("PARTENZA", "RIENTRO").contains(selectedRow.getType()) && nextTappa != null && selectedRow.getIndex() > 0)) {

                        // Each missing signature adds its own reserve; a signature present clears
                        // an earlier reserve of that type.
                        if (selectedRow.getCustomerSignature() == null) {
                            setReserve(getString(R.string.missing_customer_signature), "missingCustomerSignature");
                        } else {
                            removeReserve("missingCustomerSignature");
                        }

                        if (selectedRow.getDriverSignature() == null) {
                            setReserve(getString(R.string.missing_driver_signature), "missingDriverSignature");
                        } else {
                            removeReserve("missingDriverSignature");
                        }
                    }
                }
            }

            List<Map<String,String>> reserveList = getReserves();
            // The reserves are stored on the stop before the dialog, so they are kept even if the
            // driver cancels.
            selectedRow.setReserveNotes(reserveList);

            // The confirmation dialog appears only on the validating pass; on the confirmed pass
            // (false) the same reserves are kept and the stop is closed.
            if (BooleanUtils.isTrue(needValidation) && reserveList != null && !reserveList.isEmpty()) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.reserves_detected)
                        .setMessage("   - " + getReserves().stream()
                                .filter(reserve -> StringUtils.isNotBlank(reserve.get("typeString")))
                                .map(reserve -> reserve.get("typeString"))
                                .collect(Collectors.joining("\n   - ")))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.cancel();
                        })
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // Reruns with needValidation false, going straight to the departure
                            // branch with the reserves already stored.
                            nextButtonPressed(false);
                        })
                        .create()
                        .show();
            } else {

                // The next stop starts with no POD step recorded.
                lastStepEnabled = null;

                // lo stato scelto al tab info (consegnato se non scelto)
                selectedStatus = ((Map) selectedMap).get("status") != null ? (DeliveryStatus) ((Map) selectedMap).get("status") : DeliveryStatus.DELIVERED;

                if(selectedRow.getReserveNotes() != null && !selectedRow.getReserveNotes().isEmpty()) {
                    // Any stored reserve overrides the chosen status.
                    selectedStatus = DeliveryStatus.DELIVERED_RESERVE;
                }

                // Puts the buttons back in the waiting state the next stop starts in.
                arrivedButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                if (attachmentButton != null) {
                    attachmentButton.setVisibility(View.GONE);
                }
                signatureButton.setEnabled(false);
                signatureButton.setVisibility(View.GONE);

                // inserisco l'ora di partenza
                selectedRow.setEffectiveDepartureTime(new Date());
                // The quantity is kept only for PARTIALLY_DELIVERED with text present; for example
                // "12.5" becomes BigDecimal 12.5, otherwise it is cleared.
                selectedRow.setEffectiveQuantity((selectedStatus.compareTo(DeliveryStatus.PARTIALLY_DELIVERED) == 0 &&
                        StringUtils.isNotBlank(effectiveQuantityString)) ? new BigDecimal(effectiveQuantityString) : null);
                // A blank pallets field stores null; otherwise the text is parsed as an int.
                selectedRow.setPalletNumber(StringUtils.isNotBlank(palletsString) ? Integer.parseInt(palletsString) : null);
                selectedRow.setSeal((BooleanUtils.isTrue(showSeal)) ? newSeal : null);
                selectedRow.setStatus(selectedStatus);
                selectedRow.setNotes(deliveryNotes);
                selectedRow.setPod(podMap);

                // creiamo una lista con le tappe interessate
                // recuperare l'ultima sosta con stato da inviare
                List<RouteRow> routeRows = new ArrayList<>();

                // Reloads the stored route so the loop below works on saved rows before
                // selectedRow is written back.
                this.route = DataManager.getRoute(context);

                List<RouteRow> list = route.getRouteRows();

                routeRows.add(selectedRow);

                for(RouteRow routeRow : list) {

                    // serve informare il server per tutte le soste forzate
                    if (routeRow.getSequence() < selectedRow.getSequence() && BooleanUtils.isTrue(routeRow.getNotSent())) {
                        routeRows.add(routeRow);
                    } else if(routeRow.getId().equals(selectedRow.getId())) {
                        list.set(list.indexOf(routeRow), selectedRow);
                        DataManager.saveRoute(context, route);
                    }
                }

                // vediamo se esiste una prossima tappa
                selectedRow = getNextRow(list, selectedRow.getId());
                Boolean last = (selectedRow == null);

                // se non è l'ultima, reimpostiamo i dati per la prossima tappa
                if (!last) {

                    // The next stop's package list is loaded from its own trip code, it starts with
                    // no POD, and the pages are rebuilt with the next button disabled until arrival.
                    podMap = null;
                    deliveryList = new ArrayList<>(RouteService.getDeliveredBarcodes(selectedRow.getTripCode()));
                    deliveryList.addAll(RouteService.getDeliveredRfids(selectedRow.getTripCode()));

                    // rideterminare il titolo con l'indice
                    setTitle(selectedRow);
                    enableNextButton = false;
                    initTabLayout();
                }

                // Sends the departed stop first, then any unsent earlier stops.
                RouteService.updateDeliveryStatus(context, this, routeRows, route.getId(), route.getTruck().getTruckCode(), false, true);
                // Clears the shared form values and reserves so the next stop's pages start empty.
                selectedMap.clear();

                if (last) {
                    // After the last stop the activity closes; selectedRow is null by now, so
                    // onDestroy saves nothing.
                    finish();
                }
            }
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(R.string.incorrect_data)
                    .setNeutralButton(R.string.ok, (dialog, which) -> {
                        // Leaving the activity is the only option when the stop has no arrival
                        // time.
                        finish();
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Click handler for the next button; always starts with validation on.
     */
    public void nextButtonPressed(View view){
        nextButtonPressed(true);
    }

    /**
     * Creates the two pages. They take a snapshot of the activity's fields when created, which is
     * why initTabLayout installs a new adapter whenever the stop or enableNextButton changes.
     */
    class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        public ScreenSlidePagerAdapter(AppCompatActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {

            // Shared by both pages: whether the stop can be closed, every stop of the route and
            // the current one.
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("enableNextButton", enableNextButton);
            parameters.put("routeRowList", route.getRouteRows());
            parameters.put("selectedRow", selectedRow);

            if (position == 0) {
                parameters.put("enableFinalCustomersHours", enableFinalCustomersHours);
                parameters.put("enableMaps", enableMaps);
                parameters.put("showArrivalDeparture", showArrivalDeparture);
                parameters.put("showCompartments", showCompartments);
                parameters.put("showCustomerNotes", showCustomerNotes);
                parameters.put("showEdas", showEdas);
                parameters.put("showQuantity", showQuantity);
                return InfoFragment.newInstance(parameters);
            } else if (position == 1) {

                parameters.put("showBarcode", showBarcode);
                parameters.put("showRfid", showRfid);
                parameters.put("showSeal", showSeal);
                // The POD page resumes from the step saved on the stop, which onDestroy writes
                // from lastStepEnabled.
                parameters.put("step", selectedRow.getLastStepEnabled());
                // The POD page gets this activity as its PassDataInterface so it can call
                // setPodMap and setLastStepEnabled.
                return PodFragment.newInstance(RouteDetailActivity.this, parameters, deliveryList);

            } else {

                // Never reached while getItemCount returns 2.
                return null;
            }
        }

        @Override
        public int getItemCount() {
            // show 2 total pages.
            return 2;
        }
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void initTabLayout() {

        // Rebuilds tabs and pages from scratch; old listeners are removed first so they don't
        // stack up on each call.
        tabLayout = findViewById(R.id.tabLayout);
        final ViewPager2 viewPager = findViewById(R.id.viewPager);
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.info_24), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pod), 1);

        // A new adapter drops the old pages, and the new ones read the current field values.
        viewPager.setAdapter(new ScreenSlidePagerAdapter(RouteDetailActivity.this));

        // attach() builds the tabs from the adapter and calls this callback for each position,
        // setting the info icon on page 0 and the POD label on page 1.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    if (position == 0) {
                        tab.setIcon(R.drawable.info_24);
                    } else if (position == 1) {
                        tab.setText(R.string.pod);
                    }
                }

        ).attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int currentTabPosition = tab.getPosition();
                viewPager.setCurrentItem(currentTabPosition);

                // Before arrival the POD page can be opened but not edited, so the driver gets a
                // toast.
                if (currentTabPosition == 1 && selectedRow.getEffectiveArrivalTime() == null) {
                    toast(getResources().getString(R.string.pod_not_editable));
                    toastShownAfterUnlock = true;
                }

                // Aggiorna la posizione precedente del tab selezionato con la posizione corrente
                previousTabPosition = currentTabPosition;
                toastShownAfterUnlock = false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Each rebuild opens on the info page.
        viewPager.setCurrentItem(0);
    }

    /**
     * Re-reads the view references. findViewById returns null for views that aren't in the
     * hierarchy, which is why the attachment views are null-checked where they are used.
     */
    private void init() {

        nextButton = findViewById(R.id.nextButton);
        arrivedButton = findViewById(R.id.arrivedButton);
        attachmentButton = findViewById(R.id.photoButton);
        signatureButton = findViewById(R.id.signatureButton);
        customerName = findViewById(R.id.customerName);
        interval = findViewById(R.id.interval);
        attachment = findViewById(R.id.attachment);
        customerAddress = findViewById(R.id.customerAddress);
        customerAddressTextInputLayout = findViewById(R.id.customerAddressTextInputLayout);
        phoneNumber = findViewById(R.id.phoneNumber);
        phoneNumberTextInputLayout = findViewById(R.id.phoneNumberTextInputLayout);
        arrivalTime = findViewById(R.id.arrivalTime);
        effectiveArrivalTime = findViewById(R.id.effectiveArrivalTime);
        effectiveQuantity = findViewById(R.id.effectiveQuantity);
        orderCodeTextInputLayout = findViewById(R.id.orderCodeTextInputLayout);
        orderCode = findViewById(R.id.orderCode);
        newSeal = findViewById(R.id.newSeal);
        notes = findViewById(R.id.notes);
        pallets = findViewById(R.id.pallets);
        statusTextInputLayout = findViewById(R.id.statusTextInputLayout);
        status = findViewById(R.id.status);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The content view must be set before initTabLayout and init look up their views below.
        setContentView(R.layout.activity_route_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.route = DataManager.getRoute(context);
        List<RouteRow> list = route.getRouteRows();

        enableFinalCustomersHours = route.getEnableFinalCustomersHours();
        showArrivalDeparture = route.getShowArrivalDeparture();
        showCompartments = route.getShowCompartments();
        showCustomerNotes = route.getShowCustomerNotes();
        enableNextButton = false;

        // carico i dati presenti in pref
        SharedPreferences sp = getSharedPreferences("detail", MODE_PRIVATE);
        enableHere = sp.getBoolean("enableHere", false);
        enableMaps = sp.getBoolean("enableMaps", false);
        isSuperDriver = sp.getBoolean("isSuperDriver", false);
        // The stop to show, matched by sequence; when missing, the default -1 normally matches no
        // row and leads to the error exit below.
        Integer currentRow = sp.getInt("sequence", -1);
        showAttachments = route.getShowAttachments();
        showBarcode = sp.getBoolean("showBarcode", false);
        showEdas = sp.getBoolean("showEdas", false);
        showQuantity = sp.getBoolean("showQuantity", false);
        showRfid = sp.getBoolean("showRfid", false);
        showSeal = sp.getBoolean("showSeal", false);
        showSignature = sp.getBoolean("showSignature", false);
        signatureArrivalWarehouse = sp.getBoolean("signatureArrivalWarehouse", false);
        signatureDepartureWarehouse = sp.getBoolean("signatureDepartureWarehouse", false);

        for(int i = 0; i < list.size(); i++) {

            if(list.get(i).getSequence().compareTo(currentRow) == 0) {

                selectedRow = list.get(i);

                // Super drivers skip these automatic steps, so enableNextButton stays false and,
                // by the visibility rules below, neither the arrived nor the next button is shown
                // to them.
                if(BooleanUtils.isNotTrue(isSuperDriver)) {

                    // A stop that was reached earlier and is still SCHEDULED reopens ready for
                    // departure.
                    enableNextButton = (selectedRow.getEffectiveArrivalTime() != null &&
                            selectedRow.getStatus().compareTo(DeliveryStatus.SCHEDULED) == 0);

                    // solo se la tappa e' del giorno
                    if(i == 0) {

                        // The first stop gets its arrival stamped automatically, but only when its
                        // day equals today at midnight and it has no arrival yet; the arrival is
                        // reported at once.
                        if(selectedRow.getDay().compareTo(new DateTime().withTimeAtStartOfDay().toDate()) == 0 &&
                                selectedRow.getEffectiveArrivalTime() == null) {

                            enableNextButton = true;

                            selectedRow.setEffectiveArrivalTime(new Date());

                            RouteService.updateDeliveryStatus(context, this, Arrays.asList(selectedRow), route.getId(), route.getTruck().getTruckCode(), false, true);
                        }
                    } else if(i == list.size()-1) {

                        // la tappa attuale è l'ultima
                        selectedRow.setLast(true);
                    }
                }

                break;
            }
        }

        // sosta non trovata
        if(selectedRow == null) {

            // No stop matches the saved sequence; the driver is asked to update the route and the
            // activity closes before any view setup.
            toast(getResources().getString(R.string.error) + ". " + getResources().getString(R.string.update_route));
            finish();
            return;
        }

        // recuperare i barcode e gli rfid consegnati
        deliveryList = (StringUtils.isNotBlank(selectedRow.getTripCode())) ?
                new ArrayList<>(RouteService.getDeliveredBarcodes(selectedRow.getTripCode())) : new ArrayList<>();

        if(StringUtils.isNotBlank(selectedRow.getTripCode()))
            deliveryList.addAll(RouteService.getDeliveredRfids(selectedRow.getTripCode()));

        // Builds the pages before the view model exists; the fragments get their values from the
        // adapter's parameter map.
        initTabLayout();
        init();

        mapViewModel = new ViewModelProvider(this).get(MapViewModel.class);
        // Starts the shared form map empty for this stop.
        mapViewModel.selectMap(new HashMap<>());

        selectedStatus = DeliveryStatus.DELIVERED;
        // The arrived button shows only for a normal driver on a SCHEDULED stop that isn't already
        // open, and only if no stop in the route has an arrival without a departure, so only one
        // stop can be in progress at a time.
        arrivedButton.setVisibility((BooleanUtils.isNotTrue(isSuperDriver) && BooleanUtils.isNotTrue(enableNextButton) && selectedRow.getStatus().compareTo(DeliveryStatus.SCHEDULED) == 0 && list.stream().noneMatch(routeRow -> routeRow.getEffectiveArrivalTime() != null && routeRow.getEffectiveDepartureTime() == null)) ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(BooleanUtils.isTrue(enableNextButton) ? View.VISIBLE : View.GONE);

        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (attachmentButton != null && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // Photos only after arrival, on camera devices, and when the route allows attachments.
            attachmentButton.setVisibility((BooleanUtils.isTrue(showAttachments) && BooleanUtils.isTrue(enableNextButton)) ? View.VISIBLE : View.GONE);
        }

        signatureButton.setEnabled(BooleanUtils.isNotTrue(showSeal));
        // Signatures only after arrival and when enabled; the checks below may hide the button
        // again.
        signatureButton.setVisibility((!BooleanUtils.isTrue(showSignature) || !BooleanUtils.isTrue(enableNextButton)) ? View.GONE : View.VISIBLE);

        // modifichiamo il testo del titolo aggiungendo la sequenza prima del type
        setTitle(selectedRow);

        // la mappa del percorso solo se abilitata
        findViewById(R.id.mapButton).setVisibility(BooleanUtils.isTrue(enableHere) ? View.VISIBLE : View.GONE);

        // se ultima tappa mostriamo V d'ora in poi
        if(getNextRow(list, selectedRow.getId()) == null) {
            // No other SCHEDULED stop remains, so the done-all icon marks the final departure.
            nextButton.setImageResource(R.drawable.done_all_24);
        }

        // nascondiamo il pulsante per la firma se non consentito.
        if (BooleanUtils.isNotTrue(signatureArrivalWarehouse) && (StringUtils.isBlank(selectedRow.getType()) || selectedRow.getType().compareTo("RIENTRO") == 0)) {
            // Same rules as at the end of arrivedButtonPressed: a blank type matches both
            // branches, and only the first matching branch applies.
            signatureButton.setVisibility(View.GONE);
        } else if (BooleanUtils.isNotTrue(signatureDepartureWarehouse) && (StringUtils.isBlank(selectedRow.getType()) || selectedRow.getType().compareTo("PARTENZA") == 0)) {
            signatureButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPodMap(Map<String, Map<String, List<Map<String, String>>>> podMap) {

        // The outer map is copied into this activity's own map; the inner maps and lists are still
        // shared with the caller.
        if(this.podMap == null) {
            this.podMap = new HashMap<>();
        } else {

            this.podMap.clear();
        }

        this.podMap.putAll(podMap);
    }

    @Override
    public void setLastStepEnabled(Integer lastStepEnabled) {

        // Keeps the highest step reported; for example after 2 a later 1 is ignored and 3 replaces
        // it.
        if(this.lastStepEnabled == null || lastStepEnabled.compareTo(this.lastStepEnabled) > 0) {

            this.lastStepEnabled = lastStepEnabled;
        }
    }

    private String getNewSeal() {
        // Seal number typed on the info page, read from the shared map.
        return (String) mapViewModel.getSelectedMap().getValue().get("newSeal");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // salviamo il podMap nella route
        if (selectedRow != null) {

            // Stores the POD progress, the POD data and the reserves on the stop, so reopening the
            // stop resumes them.
            selectedRow.setLastStepEnabled(lastStepEnabled);
            selectedRow.setPod(podMap);

            // salviamo la lista delle reserve
            selectedRow.setReserveNotes(getReserves());

            // When the stop is open, the typed seal is kept, but both signatures are cleared so
            // they have to be given again after reopening.
            if (BooleanUtils.isTrue(enableNextButton)) {
                selectedRow.setSeal(getNewSeal());
                selectedRow.setCustomerSignature(null);
                selectedRow.setDriverSignature(null);
            }

            // Saves the whole route, which holds selectedRow among its rows.
            DataManager.saveRoute(context, route);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quando l'activity viene posta in pausa, reimpostiamo il flag 'toastShownAfterUnlock'
        // così il toast può essere mostrato di nuovo alla ripresa
        toastShownAfterUnlock = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        TabLayout.Tab podTab = tabLayout.getTabAt(1);
        // Shows the not-editable toast once after resuming on the POD tab of a stop with no
        // arrival; the flag stops repeats until the next pause.
        if (BooleanUtils.isNotTrue(toastShownAfterUnlock) && (podTab != null && podTab.isSelected()) && selectedRow.getEffectiveArrivalTime() == null) {
            toast(getResources().getString(R.string.pod_not_editable));
            toastShownAfterUnlock = true;
        }
    }

    private Attachment getSignatureAsAttachment(AndroidSignatureView signatureView, String type) {
        Bitmap bitmap = signatureView.getSignatureAsBitmap();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect on the result.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

        String encodedImage = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name holds "driver" or "customer" plus a timestamp, for example
        // "Signature_driver_<timestamp>.PNG".
        String fileName = "Signature_" + type + "_" + timeStamp + ".PNG";

        Attachment attachment = new Attachment();
        attachment.setFileName(fileName);
        attachment.setContentType("image/png");
        attachment.setFileBase64(encodedImage);

        return attachment;
    }

    /**
     * Two-step signing: with no driver signature the dialog collects the driver's, then OK opens
     * itself again for the final customer; once the driver has signed, OK stores the customer's
     * signature and closes.
     */
    private void showSignatureDialog(RouteRow routeRow) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // The title names the driver first, then the final customer once the driver signature
        // exists.
        alert.setTitle(getResources().getString(R.string.signature) + ": " +
                getResources().getString((routeRow.getDriverSignature() != null) ? R.string.final_customer : R.string.driver));

        View signatureDialogLayout = getLayoutInflater().inflate(R.layout.dialog_signature, null);

        alert.setView(signatureDialogLayout);

        final AndroidSignatureView signatureView = signatureDialogLayout.findViewById(R.id.signature_view);

        TextView clearSignatureButton = signatureDialogLayout.findViewById(R.id.clear_signature_view);
        // Clears the pad so the signer can start over without closing the dialog.
        clearSignatureButton.setOnClickListener(view -> signatureView.clearImage());

        alert.setPositiveButton(R.string.ok, (dialog, whichButton) -> {

            if(routeRow.getDriverSignature() != null) {

                routeRow.setCustomerSignature(getSignatureAsAttachment(signatureDialogLayout.findViewById(R.id.signature_view), "customer"));
                dialog.cancel();
            } else {

                routeRow.setDriverSignature(getSignatureAsAttachment(signatureDialogLayout.findViewById(R.id.signature_view), "driver"));
                // Opens the dialog again; since the driver signature is now set, the second dialog
                // asks for the customer's.
                showSignatureDialog(routeRow);
            }
        });

        // Cancel at either step stores nothing more; a driver signature already given stays on the
        // row.
        alert.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
            dialog.cancel();
        });

        alert.create()
                .show();
    }

    public void showSignatureDialog(View view) {
        // Signing always starts over: both signatures are cleared, so the driver signs first
        // again.
        selectedRow.setCustomerSignature(null);
        selectedRow.setDriverSignature(null);
        RouteDetailActivity.this.showSignatureDialog(selectedRow);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = DateUtils.fromDate(new Date(), "yyyyMMd_HHmmss");
        // createTempFile adds random characters between this prefix and the ".jpg" suffix, so file
        // names don't collide.
        String imageFileName = "Tappa_" + selectedRow.getSequence().toString() + "_" + timeStamp;
        // The app's own external pictures directory, which the FileProvider below must expose.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName ,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path to read the photo in onActivityResult
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void takePhoto(View view) {

        // Creates the list that onActivityResult adds the new photo to.
        if (selectedRow.getAttachments() == null) {
            selectedRow.setAttachments(new ArrayList<>());
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The authority must match a provider declared in the app manifest; the camera app
                // writes the full-size photo to this URI.
                Uri photoURI = FileProvider.getUriForFile(context, "it.lac.intime.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result is handled in onActivityResult under REQUEST_IMAGE_CAPTURE.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    public void openMap(View view) {

        // le soste e le opzioni del percorso lette da RoutingExample
        Intent mapIntent = new Intent(context, TurnByTurnActivity.class);
        mapIntent.putParcelableArrayListExtra("routeRows", route.getRouteRows());
        // Turn-by-turn navigation gets car routing when the truck's basic type is AUTOMOBILE, and
        // truck routing otherwise.
        mapIntent.putExtra("isCar", TruckType.getBasicTruckType(route.getTruck().getType()) == TruckType.AUTOMOBILE);
        mapIntent.putExtra("routingFeatures", route.getRoutingFeatures());
        mapIntent.putExtra("drivingRestrictions", route.getDrivingRestrictions());
        mapIntent.putExtra("areasToAvoid", route.getAreasToAvoid());
        mapIntent.putExtra("departureTime", route.getDepartureTime());
        startActivity(mapIntent);
    }
}
