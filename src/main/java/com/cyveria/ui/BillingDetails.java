/*
 * Collects delivery details for the items stored in the local cart table and sends them as a
 * WhatsApp order message. onCreate loads the cart rows into cartList, finds the four summary
 * TextViews, and fills them from shared preferences, the calendar and PAYMENT_METHOD. Each
 * tappable row then opens a dialog whose result is written back into its TextView. SendOrder
 * reloads the rows and builds the message from the list plus the current texts of those TextViews.
 * It then opens a wa.me link and clears the cart table. Back and Cancel both start the Cart screen
 * again.
 */
package com.cyveria.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;
import com.cyveria.classes.CartItem;
import com.cyveria.classes.Product;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.dialogs.EditDeliveryContactDialog;
import com.cyveria.dialogs.EditShippingAddressDialog;
import com.cyveria.dialogs.SelectPaymentMethodDialog;
import com.cyveria.globals.GlobalFunctions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BillingDetails extends AppCompatActivity {

    private DatabaseHelper myDb;
    /**
     * Rebuilt from the cart table by getData and again by SendOrder. format_order_as_msg reads
     * only this list, so it must be filled before that method runs.
     */
    ArrayList<CartItem> cartList;
    TextView tvDeliveryDate, tvMobileNumber, tvPaymentMethod, tvShippingAddress;
    /**
     * Holds the chosen delivery date. It starts at the current date and time, and each pick in the
     * date dialog overwrites it.
     */
    Calendar cal;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Selected payment option: 1 is cash on delivery, 2 Airtel Money, 3 MobiCash, matching the
     * labels in setPaymentMethod. It starts at 1.
     */
    int PAYMENT_METHOD = 1;


    @Override
    public void onBackPressed() {
        // Cart finishes itself when it opens this screen, so it is not on the back stack. It is
        // started again here so that Back returns to the cart instead of leaving the flow.
        super.onBackPressed();
        Intent intent = new Intent(this, Cart.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.billing_details);


        myDb = new DatabaseHelper(BillingDetails.this);
        cal = Calendar.getInstance();
        // The list must exist before getData adds rows to it.
        cartList = new ArrayList<CartItem>();

        // get data from db
        getData();

        // init views and textviews
        tvShippingAddress = (TextView) findViewById(R.id.tvShippingAddress);
        // The views are looked up before fillData, which writes into all four of them.
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        tvDeliveryDate = (TextView) findViewById(R.id.tvDeliveryDate);
        tvPaymentMethod = (TextView) findViewById(R.id.tvPaymentMethod);

        // fill fields with custom data
        fillData();


        // handle Send order CLICK
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SendOrder();
            }
        });


        // handle change the date of delivery CLICK
        findViewById(R.id.lytDeliveryDate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker opens on the date currently held in cal, so reopening it shows the
                // last picked date.
                int pYear = cal.get(Calendar.YEAR);
                int pMonth = cal.get(Calendar.MONTH);
                int pDay = cal.get(Calendar.DAY_OF_MONTH);

                // mDateSetListener is read here at click time, not at registration. It is
                // therefore already assigned by the time any click can happen.
                DatePickerDialog alert = new DatePickerDialog(BillingDetails.this, R.style.datepicker, mDateSetListener, pYear, pMonth, pDay);
                alert.show();

            }

        });


        mDateSetListener = new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picked date is stored back into cal, so later picker openings start from it.
                cal.set(year, month, dayOfMonth);

                // This uses the locale's FULL date style, while fillData uses a fixed pattern. The
                // shown text can therefore change format after the first pick.
                DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.FULL);
                String currentDateandTime = df.format(cal.getTime());
                tvDeliveryDate.setText(currentDateandTime);

            }
        };


        // handle change the Mobile Number CLICK
        findViewById(R.id.lytMobileNumber).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                TextView tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
                // Reads the number as displayed, which is in the international form written by
                // fillData or by the OK handler below.
                String stringSequence = tvMobileNumber.getText().toString().trim();
                // drop the leading international prefix of the displayed number
                stringSequence = stringSequence.substring(5);


                // The dialog starts with the number after its first five characters are dropped. A
                // displayed text shorter than five characters makes substring throw
                // StringIndexOutOfBoundsException.
                final EditDeliveryContactDialog myAlertDialog = new EditDeliveryContactDialog(BillingDetails.this, stringSequence);
                myAlertDialog.setTitle(R.string.MobileNumber);
                myAlertDialog.setMessage(R.string.HowTheDeliveryBoyCanReachYou);
                final AlertDialog dialog = myAlertDialog.create();
                dialog.show();


                // handle positive button CLICK
                myAlertDialog.setPositiveButton(getResources().getString(R.string.Ok),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // If the number is invalid, the dialog stays open and nothing is
                                // changed.
                                if (myAlertDialog.isValidMobileNumber()) {

                                    GlobalFunctions.hideSoftKeyboard(BillingDetails.this, v);
                                    dialog.dismiss();

                                    // set mobile number
                                    tvMobileNumber.setText(GlobalFunctions.internationalFormatMobileNumber
                                            (getBaseContext(), myAlertDialog.getNewContactNumber()));

                                }
                            }
                        });

                // handle negative button CLICK
                myAlertDialog.setNegativeButton(getResources().getString(R.string.Cancel),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                GlobalFunctions.hideSoftKeyboard(BillingDetails.this, v);
                                dialog.dismiss();
                            }
                        });

                // Show SoftKeyboard
                GlobalFunctions.showSoftKeyboard(BillingDetails.this);

            }

        });


        // handle change the Shipping Address CLICK
        findViewById(R.id.lytShippingAddress).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                TextView tvShippingAddress = (TextView) findViewById(R.id.tvShippingAddress);
                // The current address text is passed in as the dialog's starting value.
                String stringSequence = tvShippingAddress.getText().toString().trim();

                final EditShippingAddressDialog myAlertDialog = new EditShippingAddressDialog(BillingDetails.this, stringSequence);
                myAlertDialog.setTitle(R.string.ShippingAddress);
                myAlertDialog.setMessage(R.string.EnterTheShippingAddress);
                final AlertDialog dialog = myAlertDialog.create();
                dialog.show();


                // handle positive button CLICK
                myAlertDialog.setPositiveButton(getResources().getString(R.string.Ok),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // An invalid address keeps the dialog open and leaves the
                                // displayed address unchanged.
                                if (myAlertDialog.isValidAddress()) {

                                    GlobalFunctions.hideSoftKeyboard(BillingDetails.this, v);
                                    dialog.dismiss();

                                    // set shipping address
                                    tvShippingAddress.setText(myAlertDialog.getNewShippingAddress());

                                }
                            }
                        });

                // handle negative button CLICK
                myAlertDialog.setNegativeButton(getResources().getString(R.string.Cancel),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                GlobalFunctions.hideSoftKeyboard(BillingDetails.this, v);
                                dialog.dismiss();
                            }
                        });

                // Show SoftKeyboard
                GlobalFunctions.showSoftKeyboard(BillingDetails.this);


            }

        });


        // handle change the Payment Method CLICK
        findViewById(R.id.lytPaymentMethod).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The current PAYMENT_METHOD is handed to the dialog when it opens.
                final SelectPaymentMethodDialog myAlertDialog = new SelectPaymentMethodDialog(BillingDetails.this, PAYMENT_METHOD);
                myAlertDialog.setTitle(R.string.PaymentMethod);
                myAlertDialog.setMessage(R.string.SelectPaymentMethod);
                final AlertDialog dialog = myAlertDialog.create();
                dialog.show();


                // handle Cash on Delivery BUTTON CLICK
                myAlertDialog.setCashOnDeliveryButton(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Each option button sets the code, refreshes the label through
                        // setPaymentMethod, and closes the dialog.
                        PAYMENT_METHOD = 1;
                        setPaymentMethod();
                        dialog.dismiss();
                    }
                });


                // handle Airtel Money BUTTON CLICK
                myAlertDialog.setAirtelMoneyButton(new View.OnClickListener() {
                    public void onClick(View v) {

                        PAYMENT_METHOD = 2;
                        setPaymentMethod();
                        dialog.dismiss();
                    }
                });


                // handle MobiCash BUTTON CLICK
                myAlertDialog.setMobiCashButton(new View.OnClickListener() {
                    public void onClick(View v) {

                        PAYMENT_METHOD = 3;
                        setPaymentMethod();
                        dialog.dismiss();
                    }
                });

            }
        });


        // handle Cancel order CLICK
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // go back to the cart
                Intent intent = new Intent(BillingDetails.this, Cart.class);
                startActivity(intent);
                finish();
            }

        });


    }


    // get all orders from DB
    public void getData() {

        // Column order assumed below: 0 id, 1 reference, 2 description, 3 units, 4 filename, 5
        // price, 6 quantity, 7 item total.
        Cursor res = myDb.getAllData();
        if (res.getCount() == 0) {
            // finish does not return from this method. On an empty table the loop simply runs zero
            // times and onCreate goes on setting up views.
            finish();
        }

        while (res.moveToNext()) {

            CartItem cartItem = new CartItem();
            Product product = new Product();
            product.setId(res.getInt(0));
            product.setReference(res.getString(1));
            product.setDescription(res.getString(2));
            product.setUnits(res.getString(3));
            product.setFilename(res.getString(4));
            product.setPrice(res.getInt(5));
            cartItem.setItemProduct(product);
            cartItem.setQty(res.getInt(6));
            cartItem.setTotal_price_by_item(res.getInt(7));
            cartList.add(cartItem);
        }
        // The cursor is closed once all rows are copied into CartItem objects.
        res.close();
    }


    // fill fields with custom data
    private void fillData() {

        // set delivery date
        String myFormat = "EEEE, MMMM dd, yyyy";
        // Formats the initial date as weekday, month name, day and year, for example "Monday,
        // March 04, 2024", using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        tvDeliveryDate.setText(sdf.format(cal.getTime()));

        // set delivery Shipping Address
        tvShippingAddress.setText(SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getAddressKey()));

        // set delivery mobile
        tvMobileNumber.setText(GlobalFunctions.internationalFormatMobileNumber
                (getBaseContext(), SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey())));

        // set Payment Method
        setPaymentMethod();
    }


    // set Payment Method helper method
    private void setPaymentMethod() {

        // Any code other than 1, 2 or 3 leaves the label as it was.
        switch (PAYMENT_METHOD) {

            case 1:
                tvPaymentMethod.setText(getString(R.string.CashOnDelivery));
                break;
            case 2:
                tvPaymentMethod.setText(getString(R.string.AirtelMoneyPayment));
                break;
            case 3:
                tvPaymentMethod.setText(getString(R.string.MobiCashPayment));
                break;
        }
    }


    // Send order
    public void SendOrder() {

        // Without a connection only a toast is shown. With one, the order goes out only if the
        // WhatsApp package is installed.
        if (GlobalFunctions.checkInternetConnection(getBaseContext()) == false) {
            Toast.makeText(getBaseContext(), R.string.UnableToConnect, Toast.LENGTH_LONG).show();
        } else if (GlobalFunctions.AppInstalledOrNot(this, "com.whatsapp") == true) {


            try {

                // The list is cleared and reloaded so the message reflects the rows in the table
                // at send time, not those loaded in onCreate.
                cartList.clear();
                Cursor res = myDb.getAllData();


                while (res.moveToNext()) {
                    CartItem cartItem = new CartItem();
                    Product product = new Product();
                    product.setId(res.getInt(0));
                    product.setReference(res.getString(1));
                    product.setDescription(res.getString(2));
                    product.setUnits(res.getString(3));
                    product.setFilename(res.getString(4));
                    product.setPrice(res.getInt(5));
                    cartItem.setItemProduct(product);
                    cartItem.setQty(res.getInt(6));
                    cartItem.setTotal_price_by_item(res.getInt(7));
                    cartList.add(cartItem);
                }
                res.close();


                String phone = "+241 00 000 000";
                // Spaces and the plus sign are removed because a wa.me link takes the number as
                // digits only.
                phone = phone.replace(" ", "");
                phone = phone.replace("+", "");


                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // Uri.encode percent-escapes newlines, spaces and symbols so the whole order text
                // fits in the query parameter.
                String msg_encoded = Uri.encode(format_order_as_msg());
                String url = "https://wa.me/" + phone + "?text=" + msg_encoded;
                sendIntent.setData(Uri.parse(url));

                // send text by WhatsApp
                startActivity(sendIntent);

                // delete all ordered products from DB
                Integer deletedRows = myDb.deleteAllData();
                // The screen closes only if at least one row was deleted. Otherwise it stays open
                // after WhatsApp has been launched.
                if (deletedRows > 0) {
                    finish();
                }
            } catch (Exception e) {
                // Any exception, such as no app handling the link, is shown as a toast. If
                // startActivity throws, the deletion is never reached and the cart rows remain.
                Toast.makeText(this, "Error\n" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.WhatsAppNotInstalled), Toast.LENGTH_LONG).show();
        }
    }


    // format product into a single string
    public String format_order_as_msg() {
        String totalitem;

        int size = cartList.size();
        // Example: sizes 0 and 1 take the single-item message, size 2 and above take the
        // multiple-item message.
        if (size > 1) {

            totalitem = getString(R.string.MultipleItemCountMSG, size);
        } else {

            totalitem = getString(R.string.SingleItemCountMSG, size);
        }


        String NewLine = "\n";
        // Text between asterisks shows as bold in WhatsApp, and text between underscores shows as
        // italic.
        String Order = "*" + getString(R.string.NewOrder) + "* ";
        Order += "_" + totalitem + "_\n";
        Order += "--------------------------------------------------" + NewLine;

        for (int i = 0; i < cartList.size(); i++) {

            CartItem item = cartList.get(i);
            Product mProduct = item.getItemProduct();

            // Each item gets its reference and quantity with units in upper case on one line, then
            // its description and the unit and line prices.
            Order += NewLine + "*▪" + mProduct.getReference().toUpperCase()+ "*   ➜   "+"*QTY: "+item.getQty() + " " + mProduct.getUnits().toUpperCase()+ "*";
            Order += "\n" + mProduct.getDescription() + "\n*"+getString(R.string.Price)+GlobalFunctions.formatPriceSmall(mProduct.getPrice())+" | "+getString(R.string.Total)+GlobalFunctions.formatPriceSmall(item.getTotal_price_by_item())+"*\n\n";
        }

        Order += "--------------------------------------------------" + NewLine;

        // The grand total comes from the database, not from summing the item totals in cartList.
        Order += "*" + getString(R.string.TotalAmount) + ": " + GlobalFunctions.formatPrice(myDb.getCartTotalAmount()) + "*" + NewLine;
        Order += "--------------------------------------------------" + NewLine;


        Order += "•" + getString(R.string.DeliveryDate) + ":" + NewLine;
        Order += "*" + tvDeliveryDate.getText().toString().trim() + "*" + NewLine + NewLine;

        Order += "•" + getString(R.string.MobileNumber) + ":" + NewLine;
        String MobileNumberMSG = tvMobileNumber.getText().toString().trim();
        // Every "241 " in the displayed number becomes "0"; for example "241 12345" becomes
        // "012345".
        MobileNumberMSG = MobileNumberMSG.replace("241 ", "0");
        Order += MobileNumberMSG + NewLine + NewLine;

        Order += "•" + getString(R.string.PaymentMethod) + ":" + NewLine;
        // The delivery date, payment method and address are read from the TextViews, so they carry
        // whatever the dialogs last set.
        Order += "*" + tvPaymentMethod.getText().toString().trim() + "*" + NewLine + NewLine;

        Order += "•" + getString(R.string.ShippingAddress) + ":" + NewLine;
        Order += "*" + tvShippingAddress.getText().toString().trim() + "*" + NewLine;
        Order += "--------------------------------------------------" + NewLine;

        return Order;
    }
}
