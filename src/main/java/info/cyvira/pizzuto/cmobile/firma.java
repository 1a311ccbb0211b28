/*
 * Lets the user draw a signature and returns it to the calling activity as PNG bytes. The clear
 * button wipes the canvas and the exit button closes without a result. The confirm button returns
 * RESULT_OK with the bytes under the "foto" extra, but only when something has been drawn.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.kyanogen.signatureview.SignatureView;

import java.io.ByteArrayOutputStream;

public class firma extends Activity {

    Button esci,clear,firmaOK;
    SignatureView ImFirma;

    public String pagina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.firma);
        esci  = findViewById(R.id.bEsciFirma);
        clear  = findViewById(R.id.bclear);
        firmaOK  = findViewById(R.id.bFirmaOk);
        ImFirma = findViewById(R.id.signature_view);


        clear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ImFirma.clearCanvas();
            }
        });

        esci.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                 // Closing without setResult leaves the caller with RESULT_CANCELED and no data.
                 finish();
            }
        });

        firmaOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {


                // With an empty canvas the tap does nothing and the screen stays open.
                if(!ImFirma.isBitmapEmpty()){

                    Bitmap mBitmap = ImFirma.getSignatureBitmap();

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("foto", getBitmapAsByteArray(mBitmap) );
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();

                }

            }
        });

    }

    /*
/CONVERTO La fima in array di byte
    */
    public static byte[] getBitmapAsByteArray(Bitmap OrigBitMap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 50 has no effect on the output.
        OrigBitMap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
        return outputStream.toByteArray();
    }



}
