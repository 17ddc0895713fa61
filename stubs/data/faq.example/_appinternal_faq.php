<html><body><h2>Expedit - česta pitanja</h2>
<p><b>Kako da se prijavim?</b> Izaberite profil, upišite lozinku i kliknite Prijava.</p>
</body></html>
